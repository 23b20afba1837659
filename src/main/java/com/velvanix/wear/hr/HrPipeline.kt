package com.velvanix.wear.hr

import android.content.Context
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.HrSampleDto
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.events.EventSender
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.rules.RuleEngine
import com.velvanix.wear.surfaces.Surfaces
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Zentrale HR-Verarbeitung auf der Uhr: wertet jedes Sample mit der
 * [RuleEngine] aus, versendet die Regel-Events und puffert ausgedünnte
 * Samples ([HrDownsampler]) für die Übertragung.
 */
object HrPipeline {
    /**
     * The engine is created lazily from WearPrefs on first use, and it is read or written only
     * while holding lock.
     */
    private var engine: RuleEngine? = null
    private val lock = Any()

    // Ausgedünnte Samples bis zum nächsten drain().
    private val buffer = ArrayList<HrSampleDto>()

    // Dünnt nur den Puffer aus; die Regelengine sieht jedes Sample.
    private val downsampler = HrDownsampler()

    /** App-Deckel: einen kollabierten Strom nicht in den Speicher wachsen lassen. */
    private const val MAX_BUFFER = 5000

    private fun engineLocked(): RuleEngine {
        engine?.let { return it }
        val e = RuleEngine(WearPrefs.rules.value)
        e.exerciseMode = WearPrefs.exerciseMode.value
        engine = e
        return e
    }

    fun onRulesChanged(rules: HrRulesDto) {
        synchronized(lock) { engineLocked().updateRules(rules) }
    }

    /** Übungsmodus-Wechsel → Engine anpassen. */
    fun onExerciseModeChanged(on: Boolean) {
        synchronized(lock) { engineLocked().exerciseMode = on }
    }

    /** Ein HR-Sample von Health Services. */
    fun onSample(context: Context, bpm: Int, timeMs: Long) {
        // Non-positive values reach neither the engine, the buffer nor the last-BPM display.
        if (bpm <= 0) return
        // The engine and buffer are touched only under lock. Sending events, updating flows and
        // refreshing surfaces happen after it is released.
        val (events, nearLimit, status) = synchronized(lock) {
            val e = engineLocked()
            val events = e.evaluate(timeMs, bpm)
            val nearLimit = e.isNearLimit(bpm, timeMs)
            val status = e.statusFor(bpm, timeMs)
            // Auffällige Samples (Events, HIGH/LOW, nahe Grenze) erzwingen die Übernahme in den Puffer.
            val notable = events.isNotEmpty() ||
                status == HrStatus.HIGH ||
                status == HrStatus.LOW ||
                nearLimit
            // A forced keep also restarts the downsampling interval.
            if (downsampler.accept(timeMs, forceKeep = notable)) {
                buffer += HrSampleDto(Instant.ofEpochMilli(timeMs).toString(), bpm)
            }
            // Bei Überlauf die ältesten Samples verwerfen.
            if (buffer.size > MAX_BUFFER) {
                // With 5001 entries the oldest one is removed, leaving the newest 5000.
                buffer.subList(0, buffer.size - MAX_BUFFER).clear()
            }
            Triple(events, nearLimit, status)
        }
        if (timeMs >= WearPrefs.lastBpmAt.value) {
            // Monoton nach Zeit, nicht nach Ankunftsreihenfolge: eine ältere HR
            // (Nachreichung) überschreibt weder die Anzeige noch den Status
            WearPrefs.setLastBpm(bpm, timeMs)
            _status.value = status
        }
        if (nearLimit) _nearLimitAt.value = timeMs
        // Regel-Events sofort senden
        events.forEach { EventSender.onRuleEvent(context, it) }
        Surfaces.refresh(context)
    }

    /** HR-Status des zuletzt übernommenen Samples. */
    private val _status = MutableStateFlow(HrStatus.UNKNOWN)
    val status: StateFlow<HrStatus> = _status

    /** Zeitpunkt des letzten Samples nahe einer Grenze. */
    private val _nearLimitAt = MutableStateFlow(0L)
    /**
     * This stays 0 until the first near-limit sample.
     */
    val nearLimitAt: StateFlow<Long> = _nearLimitAt

    /** Puffer zur Übertragung entnehmen und leeren. */
    fun drain(): List<HrSampleDto> = synchronized(lock) {
        // A copy is returned so clearing the buffer does not empty the caller's list. Samples
        // added later go to the next drain.
        val copy = ArrayList(buffer)
        buffer.clear()
        copy
    }
}
