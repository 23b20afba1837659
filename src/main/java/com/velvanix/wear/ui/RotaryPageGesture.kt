package com.velvanix.wear.ui

import kotlin.math.abs

/**
 * Doner girdinin tuketilmeyen delta'larindan sayfa gecisi uretir.
 *  - liste kaydirmasindan hemen sonra (quietAfterListMs) sessiz kalir;
 *  - delta'lar ayni yonde biriktirilir, yon degisince birikim sifirlanir;
 *  - birikim esigi (thresholdPx) asinca tek gecis tetiklenir.
 *
 * UI'siz saf mantik: onListScrolled(now) / onUnconsumed(delta, now).
 */
class RotaryPageGesture(
    private val thresholdPx: Float = 90f,
    private val quietAfterListMs: Long = 350L,
) {
    private var acc = 0f
    /**
     * Halved so that nowMs minus this cannot overflow Long, yet the first event is never in the
     * quiet window.
     */
    private var lastListScrollAt = Long.MIN_VALUE / 2

    /** Bir liste kaydirmayi tuketti; birikim sifirlanir. */
    fun onListScrolled(nowMs: Long) {
        lastListScrollAt = nowMs
        acc = 0f
    }

    /**
     * Tuketilmeyen scroll delta'si. Sayfa yonu doner (+1 ileri/-1 geri)
     * ya da 0.
     */
    fun onUnconsumed(delta: Float, nowMs: Long): Int {
        if (delta == 0f) return 0
        // Liste kaydirmasindan hemen sonra sessiz kal.
        if (nowMs - lastListScrollAt < quietAfterListMs) { acc = 0f; return 0 }
        // A direction change starts accumulation over.
        if (acc != 0f && Math.signum(acc) != Math.signum(delta)) acc = 0f
        acc += delta
        // With the 90px default, deltas 40, 40 and 20 give 100, so this returns +1 and drops the
        // 10px excess.
        return if (abs(acc) >= thresholdPx) {
            val dir = if (acc > 0) 1 else -1
            acc = 0f
            dir
        } else 0
    }

    fun reset() { acc = 0f }
}
