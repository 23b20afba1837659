package com.velvanix.wear.hr

import android.os.SystemClock
import androidx.health.services.client.PassiveListenerService
import androidx.health.services.client.data.DataPointContainer
import androidx.health.services.client.data.DataType
import com.velvanix.wear.data.WearPrefs
import java.time.Instant
import kotlin.math.roundToInt

/**
 * Empfängt HR- und Schrittdaten, die Health Services passiv liefert, und gibt
 * sie an [HrPipeline] bzw. [WearPrefs] weiter.
 */
class HrPassiveListenerService : PassiveListenerService() {

    override fun onNewDataPointsReceived(dataPoints: DataPointContainer) {
        // This is the wall-clock time of boot. It is computed once so every point in this batch
        // uses the same base.
        val bootTime = Instant.ofEpochMilli(
            System.currentTimeMillis() - SystemClock.elapsedRealtime(),
        )
        // HR-Samples nach Zeitpunkt sortiert einspeisen.
        for (p in dataPoints.getData(DataType.HEART_RATE_BPM).sortedBy { it.timeDurationFromBoot }) {
            // Points are fed oldest first because the engine and the downsampler see samples in
            // call order. roundToInt turns 72.6 into 73.
            HrPipeline.onSample(
                applicationContext,
                p.value.roundToInt(),
                p.getTimeInstant(bootTime).toEpochMilli(),
            )
        }
        // Letzten Tages-Schrittstand übernehmen.
        dataPoints.getData(DataType.STEPS_DAILY).lastOrNull()?.let {
            // The count is stamped with receipt time, not the point's time. A batch without steps
            // leaves it unchanged.
            WearPrefs.setStepsToday(it.value, System.currentTimeMillis())
        }
    }
}
