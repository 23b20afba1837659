package com.velvanix.wear.ui

import kotlin.math.roundToInt

/**
 * bpm zone eşikleri. Zone sınırları:
 *
 *   bpm <  low           → LOW
 *   bpm <  elevatedFrom  → NORMAL
 *   bpm <  high          → ELEVATED
 *   bpm >= high          → VERY_HIGH
 *
 * [elevatedFrom] üst eşiğin %90'ı (en az low + 1). [min]/[max]: ekran aralığı.
 */
data class HrZones(val low: Int, val high: Int) {
    /**
     * min is never above 40 and max never below 180, so max - min is at least 140 and fraction()
     * never divides by zero.
     */
    val min: Int = (low - 10).coerceAtMost(40)
    val max: Int = (high + 30).coerceAtLeast(180)
    /**
     * Example: high 100 gives 90. The low + 1 floor keeps NORMAL non-empty, but when that floor
     * reaches high, ELEVATED is empty.
     */
    val elevatedFrom: Int = (high * 0.9f).roundToInt().coerceAtLeast(low + 1)

    /**
     * Checks run top-down and the first match wins, so each bound is exclusive.
     */
    fun zoneOf(bpm: Int): HrZone = when {
        bpm < low -> HrZone.LOW
        bpm < elevatedFrom -> HrZone.NORMAL
        bpm < high -> HrZone.ELEVATED
        else -> HrZone.VERY_HIGH
    }

    /** [min]..[max] aralığında 0f..1f konum. */
    fun fraction(bpm: Int): Float =
        ((bpm - min).toFloat() / (max - min).toFloat()).coerceIn(0f, 1f)

    /** Her zone'un [start,end] 0f..1f aralıkları listesi. */
    fun segments(): List<Pair<HrZone, ClosedFloatingPointRange<Float>>> = listOf(
        HrZone.LOW to (0f..fraction(low)),
        HrZone.NORMAL to (fraction(low)..fraction(elevatedFrom)),
        HrZone.ELEVATED to (fraction(elevatedFrom)..fraction(high)),
        HrZone.VERY_HIGH to (fraction(high)..1f),
    )
}
