/*
 * Collects watch telemetry and hands each payload to Uplink.sendOrQueue as JSON encoded with
 * nabizJson under a WearPaths route. Status combines battery readings, the worn check and device
 * and app details. Step sends are throttled by a send time stored in WearPrefs, and heart-rate
 * samples from HrPipeline are split into chunks.
 */
package com.velvanix.wear.status

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import com.velvanix.shared.HrSampleDto
import com.velvanix.shared.StepsDto
import com.velvanix.shared.WatchStatusDto
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.BuildConfig
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.link.Uplink
import java.time.Instant
import kotlinx.serialization.builtins.ListSerializer

/**
 * Watch-side status reporter: battery/worn status, step totals and HR batches,
 * all sent via [Uplink].
 */
object StatusReporter {

    data class Battery(val pct: Int, val charging: Boolean)

    fun battery(context: Context): Battery {
        val bm = context.getSystemService(BatteryManager::class.java)
        val pct = bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
        val charging = bm?.isCharging ?: false
        /**
         * If the BatteryManager service is missing, the -1 fallback is clamped, so the status
         * reports 0% rather than a negative value.
         */
        return Battery(pct.coerceIn(0, 100), charging)
    }

    /** Stored on-body state if known, else worn if a BPM arrived within the last 10 minutes. */
    fun isWorn(): Boolean {
        WearPrefs.getOnBody()?.let { return it }
        // Any stored on-body value, true or false, wins over this check; a BPM timestamp 9 minutes
        // old counts as worn, while one 11 minutes old does not.
        return System.currentTimeMillis() - WearPrefs.lastBpmAt.value < 10 * 60_000L
    }

    fun buildStatus(context: Context): WatchStatusDto {
        val b = battery(context)
        return WatchStatusDto(
            at = Instant.now().toString(),
            batteryPct = b.pct,
            isWorn = isWorn(),
            isCharging = b.charging,
            model = Build.MODEL,
            appVersion = BuildConfig.VERSION_NAME,
            batteryMode = WearPrefs.rules.value.batteryMode,
        )
    }

    suspend fun sendStatus(context: Context) {
        Uplink.sendOrQueue(
            context,
            WearPaths.WATCH_STATUS,
            nabizJson.encodeToString(WatchStatusDto.serializer(), buildStatus(context)),
        )
    }

    /** Send today's step total; at most once per hour unless [force]d. */
    suspend fun sendStepsIfDue(context: Context, force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Both timestamps are epoch milliseconds, so a send at 10:00 blocks every call before
        // 11:00 unless force is true.
        if (!force && now - WearPrefs.getStepsSentAt() < 60 * 60_000L) return
        val (day, steps, lastStepAt) = WearPrefs.stepsToday()
        val dto = StepsDto(
            date = day,
            steps = steps.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            lastStepAt = if (lastStepAt > 0) Instant.ofEpochMilli(lastStepAt).toString() else null,
        )
        Uplink.sendOrQueue(context, WearPaths.STEPS,
            nabizJson.encodeToString(StepsDto.serializer(), dto))
        // Recorded only after sendOrQueue returns, so if it throws, the next call tries again
        // instead of waiting an hour.
        WearPrefs.setStepsSentAt(now)
    }

    /** Drain the HR pipeline buffer and send it in chunks of [MAX_BATCH] samples. */
    suspend fun sendHrBatch(context: Context) {
        val batch = HrPipeline.drain()
        if (batch.isEmpty()) return
        val ser = ListSerializer(HrSampleDto.serializer())
        // For example, 2500 samples go out as three messages of 1000, 1000 and 500.
        for (chunk in batch.chunked(MAX_BATCH)) {
            Uplink.sendOrQueue(context, WearPaths.HR_BATCH, nabizJson.encodeToString(ser, chunk))
        }
    }

    private const val MAX_BATCH = 1000
}
