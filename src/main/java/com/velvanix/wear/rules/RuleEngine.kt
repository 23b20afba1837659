package com.velvanix.wear.rules

import com.velvanix.shared.EventDto
import com.velvanix.shared.EventType
import com.velvanix.shared.HrRulesDto
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID
import kotlin.math.abs

/**
 * Stateful heart-rate event detector. Fed successive HR samples (chronological order),
 * it emits anomaly [EventDto]s according to the configured [HrRulesDto].
 *
 * Edge-triggered with hysteresis: a breach fires exactly one event, and it has to return
 * to normal (and survive [cooldownMs]) before the same condition can fire again. This
 * prevents one event per sample and flapping around a threshold.
 *
 * Samples older than the previous one are ignored so a late batch can't corrupt
 * durations/windows.
 *
 * All times are wall-clock epoch millis. Night-hours are evaluated in [zone] at the
 * sample's own time. Has no Android dependencies (unit-testable on the JVM).
 */
class RuleEngine(
    rules: HrRulesDto,
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val cooldownMs: Long = 5 * 60_000L,
    /** A larger gap than this since the previous sample means data wasn't being read —
     *  breach/spike state is reset, not carried over. */
    private val maxGapMs: Long = 16 * 60_000L,
    private val newId: () -> String = { UUID.randomUUID().toString() },
) {
    var rules: HrRulesDto = rules
        private set

    /** Applies a fresh rule-set (clears any in-progress episode). */
    fun updateRules(newRules: HrRulesDto) {
        // The spike window and gates are kept, so a disarmed condition stays disarmed under the
        // new rules.
        rules = newRules
        highSince = null
        lowSince = null
    }

    /** Active threshold pair at [timeMs]: the night band when night mode is on and we're
     *  inside it, otherwise the day band. */
    fun thresholds(timeMs: Long): Thresholds {
        val r = rules
        val night = r.nightEnabled && isNight(
            time = Instant.ofEpochMilli(timeMs).atZone(zone).toLocalTime(),
            start = parseHm(r.nightStart) ?: LocalTime.of(23, 0),
            end = parseHm(r.nightEnd) ?: LocalTime.of(7, 0),
        )
        return if (night) Thresholds(r.nightHighBpm, r.nightLowBpm, true)
        else Thresholds(r.highBpm, r.lowBpm, false)
    }

    /** Where [bpm] sits relative to the thresholds active at [timeMs]. */
    fun statusFor(bpm: Int, timeMs: Long): HrStatus {
        if (bpm <= 0) return HrStatus.UNKNOWN
        val t = thresholds(timeMs)
        return when {
            bpm > t.high -> HrStatus.HIGH
            bpm < t.low -> HrStatus.LOW
            else -> HrStatus.NORMAL
        }
    }

    /** A reading is "близко к границе" (near a limit) within 10% of the active high/low. */
    fun isNearLimit(bpm: Int, timeMs: Long): Boolean {
        if (bpm <= 0) return false
        val t = thresholds(timeMs)
        // Integer form of "within 10%" that avoids floating point: for high 120 this means bpm ≥
        // 108, for low 50 it means bpm ≤ 55. Readings already past a limit also count.
        return bpm * 10 >= t.high * 9 || bpm * 10 <= t.low * 11
    }

    private class Gate {
        var armed = true
        var normalSince: Long? = null
    }

    private var highSince: Long? = null
    private var lowSince: Long? = null
    private var lastTime: Long? = null
    private val gates = mapOf(
        EventType.HR_HIGH to Gate(),
        EventType.HR_LOW to Gate(),
        EventType.HR_SPIKE to Gate(),
    )
    private val window = ArrayDeque<Pair<Long, Int>>() // (timeMs, bpm), oldest first

    /** Exercise mode suppresses the activity-driven conditions (high HR + spike) at the
     *  source, so a workout can't be logged as an abnormal-HR episode. Low HR is
     *  still evaluated. */
    var exerciseMode: Boolean = false
        set(value) {
            // Setting the same value is a no-op, so a repeated set does not discard an open
            // episode.
            if (value == field) return
            field = value
            highSince = null          // discard any half-open high-HR episode
            window.clear()            // don't let pre-exercise samples seed a spike
        }

    fun evaluate(timeMs: Long, bpm: Int): List<EventDto> {
        // Non-positive readings are dropped before lastTime is updated, so they never affect gap
        // detection.
        if (bpm <= 0) return emptyList()
        val last = lastTime
        // An equal timestamp is accepted; only strictly earlier samples are skipped, and they do
        // not move lastTime.
        if (last != null && timeMs < last) return emptyList() // out-of-order batch: skip
        // Only episode and window state is reset here. Gate arming and cooldown clocks carry
        // across the gap.
        if (last != null && timeMs - last > maxGapMs) {       // data gap: reset breach/spike state
            highSince = null
            lowSince = null
            window.clear()
        }
        lastTime = timeMs

        val r = rules
        val out = mutableListOf<EventDto>()
        // Effective thresholds for THIS reading's time (night band when active).
        val th = thresholds(timeMs)

        // Продолжительный пульс выше нормы (gated: not during exercise)
        run {
            val breach = bpm > th.high
            // Holds the start of the current continuous breach. On the first breaching sample
            // durMs is 0, so highDurationSec 0 fires immediately.
            highSince = if (breach) (highSince ?: timeMs) else null
            val durMs = highSince?.let { timeMs - it } ?: 0L
            // During exercise the breach still updates highSince, but trigger stays false. The
            // gate therefore remains armed and no cooldown starts.
            val trigger = breach && !exerciseMode && durMs >= r.highDurationSec * 1000L
            if (gate(EventType.HR_HIGH, breach, trigger, timeMs)) {
                out += event(EventType.HR_HIGH, timeMs, bpm, (durMs / 1000).toInt())
            }
        }

        // Низкий пульс (critical regardless of activity)
        run {
            val breach = bpm < th.low
            lowSince = if (breach) (lowSince ?: timeMs) else null
            val durMs = lowSince?.let { timeMs - it } ?: 0L
            val trigger = breach && durMs >= r.lowDurationSec * 1000L
            if (gate(EventType.HR_LOW, breach, trigger, timeMs)) {
                out += event(EventType.HR_LOW, timeMs, bpm, (durMs / 1000).toInt())
            }
        }

        // Внезапный скачок пульса (gated: not during exercise)
        run {
            val windowMs = r.spikeWindowSec * 1000L
            // Only samples strictly older than windowMs are dropped. A sample exactly windowMs old
            // still counts.
            while (window.isNotEmpty() && timeMs - window.first().first > windowMs) {
                window.removeFirst()
            }
            // compare against the most-distant recent sample so a rise AND fall both count
            val ref = window.maxByOrNull { abs(bpm - it.second) }
            val delta = if (ref != null) bpm - ref.second else 0
            // A spikeDeltaBpm of 0 or less disables spike detection.
            val breach = ref != null && r.spikeDeltaBpm > 0 && abs(delta) >= r.spikeDeltaBpm
            // The current sample is added only after the comparison, so it is never compared with
            // itself.
            window.addLast(timeMs to bpm)
            val trigger = breach && !exerciseMode
            if (gate(EventType.HR_SPIKE, breach, trigger, timeMs) && ref != null) {
                // A negative delta already carries its own "-", giving notes such as "delta:+25"
                // or "delta:-30".
                val sign = if (delta > 0) "+" else ""
                out += event(
                    EventType.HR_SPIKE, timeMs, bpm,
                    ((timeMs - ref.first) / 1000).toInt(), note = "delta:$sign$delta",
                )
            }
        }
        return out
    }

    /** Edge-trigger + hysteresis for one condition. Returns true iff an event must fire now. */
    private fun gate(type: EventType, breach: Boolean, trigger: Boolean, timeMs: Long): Boolean {
        val g = gates.getValue(type)
        if (!g.armed) {
            // disarmed: only re-arm after continuous normality for cooldownMs
            val ns = g.normalSince
            // Any breaching sample restarts the cooldown, so re-arming needs cooldownMs of
            // unbroken normal readings. The sample that completes the cooldown re-arms the gate
            // and is then checked against trigger, even if it breaches.
            if (ns == null || timeMs - ns < cooldownMs) {
                // The first normal sample after firing starts the cooldown clock. Later normal
                // samples keep the original start time.
                if (breach) g.normalSince = null else if (ns == null) g.normalSince = timeMs
                return false
            }
            g.armed = true
            g.normalSince = null
        }
        if (trigger) {
            g.armed = false
            g.normalSince = null
            return true
        }
        return false
    }

    private fun event(
        type: EventType,
        timeMs: Long,
        bpm: Int,
        durationSec: Int,
        note: String? = null,
    ) = EventDto(
        clientEventId = newId(),
        type = type,
        at = Instant.ofEpochMilli(timeMs).toString(),
        bpm = bpm,
        durationSec = durationSec,
        note = note,
    )

    companion object {
        /** Lenient HH:mm parse → null on blank/garbage. */
        fun parseHm(s: String?): LocalTime? {
            if (s.isNullOrBlank()) return null
            val p = s.trim().split(":")
            // "HH:mm:ss" also parses because only the first two fields are read, and unpadded
            // values like "7:5" are accepted.
            if (p.size < 2) return null
            val h = p[0].toIntOrNull() ?: return null
            val m = p[1].toIntOrNull() ?: return null
            if (h !in 0..23 || m !in 0..59) return null
            return LocalTime.of(h, m)
        }

        /** Whether [time] falls inside [start,end), handling midnight-wrap. start==end ⇒ never. */
        fun isNight(time: LocalTime, start: LocalTime, end: LocalTime): Boolean = when {
            start == end -> false
            start < end -> !time.isBefore(start) && time.isBefore(end)
            else -> !time.isBefore(start) || time.isBefore(end) // wraps midnight
        }
    }
}
