// Stand-in for androidx.health.services.client (not served by any registry): the registration is kept in-process.
package androidx.health.services.client

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.PassiveListenerConfig
import com.google.common.util.concurrent.ListenableFuture

class PassiveMonitoringClient internal constructor() {

    fun setPassiveListenerServiceAsync(
        service: Class<out PassiveListenerService>,
        config: PassiveListenerConfig,
    ): ListenableFuture<Void> {
        registration = Registration(service, config.dataTypes)
        return done()
    }

    fun clearPassiveListenerServiceAsync(): ListenableFuture<Void> {
        registration = null
        return done()
    }

    private fun done(): ListenableFuture<Void> =
        CallbackToFutureAdapter.getFuture { completer ->
            completer.set(null)
            "passive-monitoring"
        }

    class Registration(
        val service: Class<out PassiveListenerService>,
        val dataTypes: Set<DataType<*, *>>,
    )

    companion object {
        /** Health Services keeps one listener service per app; a new registration replaces the old. */
        @Volatile
        var registration: Registration? = null
    }
}
