// Stand-in for androidx.health.services.client (not served by any registry): the host calls it directly.
package androidx.health.services.client

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.health.services.client.data.DataPointContainer

abstract class PassiveListenerService : Service() {

    open fun onNewDataPointsReceived(dataPoints: DataPointContainer) {}

    final override fun onBind(intent: Intent?): IBinder? = null
}
