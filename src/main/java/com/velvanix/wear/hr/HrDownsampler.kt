package com.velvanix.wear.hr

/**
 * Dünnt HR-Samples für den Batch aus (ohne Android-Abhängigkeit und damit
 * unit-testbar): höchstens ein Sample pro [minIntervalMs]. Nach einem
 * erzwungenen Sample wird für [holdMs] jedes Sample übernommen. Samples mit
 * einem Zeitstempel vor dem zuletzt übernommenen werden immer übernommen.
 */
class HrDownsampler(
    private val minIntervalMs: Long = 10_000L,
    private val holdMs: Long = 5_000L,
) {
    /**
     * Long.MIN_VALUE means nothing has been accepted yet, so the first sample always passes.
     */
    private var lastSentAt: Long = Long.MIN_VALUE
    private var holdUntil: Long = Long.MIN_VALUE

    /**
     * true = Sample in den Buffer übernehmen. [forceKeep] erzwingt die
     * Übernahme, startet ein neues Intervall und öffnet das Haltefenster.
     */
    fun accept(timeMs: Long, forceKeep: Boolean = false): Boolean {
        if (forceKeep) {
            lastSentAt = timeMs
            holdUntil = timeMs + holdMs
            return true
        }
        // The short-circuit keeps the subtraction away from Long.MIN_VALUE. With the defaults, 0
        // passes, 4000 fails and 10000 passes. After a force at 20000, 25000 passes and 26000
        // fails.
        val windowOpen = lastSentAt != Long.MIN_VALUE && timeMs >= lastSentAt
        return if (!windowOpen || timeMs - lastSentAt >= minIntervalMs || timeMs <= holdUntil) {
            lastSentAt = timeMs
            true
        } else false
    }

    /** Intervall und Haltefenster zurücksetzen. */
    fun reset() {
        lastSentAt = Long.MIN_VALUE
        holdUntil = Long.MIN_VALUE
    }
}
