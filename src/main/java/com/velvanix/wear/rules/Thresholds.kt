package com.velvanix.wear.rules

/** Effective HR thresholds at a moment (night band when active, else the day band). */
data class Thresholds(
    val high: Int,
    val low: Int,
    val night: Boolean,
)
