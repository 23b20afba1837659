package com.velvanix.wear.hr

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.health.services.client.HealthServices
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.PassiveListenerConfig
import com.velvanix.wear.Notifications
import com.velvanix.wear.R
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.ui.SensorPerms
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground heart-rate monitor: keeps the ongoing BPM notification and registers passive heart
 * rate and daily steps with Health Services, delivered to [HrPassiveListenerService].
 */
class HeartRateMonitorService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var updates: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every startForegroundService call must be answered with startForeground.
        val notification = notification(WearPrefs.lastBpm.value)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(Notifications.ID_MONITOR, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
        } else {
            startForeground(Notifications.ID_MONITOR, notification)
        }
        if (updates == null) {
            HealthServices.getClient(this).passiveMonitoringClient.setPassiveListenerServiceAsync(
                HrPassiveListenerService::class.java,
                PassiveListenerConfig.builder()
                    .setDataTypes(setOf(DataType.HEART_RATE_BPM, DataType.STEPS_DAILY))
                    .build(),
            )
            updates = scope.launch {
                WearPrefs.lastBpm.collect { bpm ->
                    if (Notifications.canPost(this@HeartRateMonitorService)) {
                        NotificationManagerCompat.from(this@HeartRateMonitorService)
                            .notify(Notifications.ID_MONITOR, notification(bpm))
                    }
                }
            }
        }
        return START_STICKY
    }

    private fun notification(bpm: Int?): Notification =
        NotificationCompat.Builder(this, Notifications.CH_MONITOR)
            .setSmallIcon(R.drawable.ic_heart)
            .setContentText(
                if (bpm != null) getString(R.string.ongoing_bpm, bpm) else getString(R.string.ongoing_waiting),
            )
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun start(context: Context) {
            if (!hasSensorPermission(context)) return
            ContextCompat.startForegroundService(context, Intent(context, HeartRateMonitorService::class.java))
        }

        fun hasSensorPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, SensorPerms.heartRate) == PackageManager.PERMISSION_GRANTED
    }
}
