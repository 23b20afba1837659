// Stand-in for androidx.health.services.client (not served by any registry): one in-process client.
package androidx.health.services.client

import android.content.Context

object HealthServices {
    @JvmStatic
    fun getClient(context: Context): HealthServicesClient = HealthServicesClient()
}

class HealthServicesClient internal constructor() {
    val passiveMonitoringClient: PassiveMonitoringClient = PassiveMonitoringClient()
}
