// Host stand-in for the Health Services sensor feed (runs and tests only): delivers to the registered listener.
package com.velvanix.stubs

import android.os.SystemClock
import androidx.health.services.client.PassiveMonitoringClient
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataPointContainer
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.IntervalDataPoint
import androidx.health.services.client.data.SampleDataPoint
import org.robolectric.Robolectric
import java.time.Duration

object HealthServicesFeed {

    /** One heart-rate reading, taken [sinceBoot] after boot (by default: now). */
    class Hr(val bpm: Double, val sinceBoot: Duration = Duration.ofMillis(SystemClock.elapsedRealtime()))

    /**
     * Delivers one batch as Health Services does: only the registered types, to a fresh instance
     * of the registered service. Returns false (nothing delivered) when no service is registered.
     */
    fun deliver(heartRate: List<Hr>, stepsToday: Long? = null): Boolean {
        val reg = PassiveMonitoringClient.registration ?: return false
        val now = Duration.ofMillis(SystemClock.elapsedRealtime())
        val points = ArrayList<DataPoint<*>>()
        if (DataType.HEART_RATE_BPM in reg.dataTypes) {
            heartRate.mapTo(points) { SampleDataPoint(DataType.HEART_RATE_BPM, it.bpm, it.sinceBoot) }
        }
        if (stepsToday != null && DataType.STEPS_DAILY in reg.dataTypes) {
            points += IntervalDataPoint(DataType.STEPS_DAILY, stepsToday, Duration.ZERO, now)
        }
        val controller = Robolectric.buildService(reg.service).create()
        controller.get().onNewDataPointsReceived(DataPointContainer(points))
        controller.destroy()
        return true
    }

    /** Forgets the registration; the Robolectric sandbox is reused between tests. */
    fun reset() {
        PassiveMonitoringClient.registration = null
    }
}
