/*
 * Holds one day's serializable health summary, where heart-rate and adherence may be absent and
 * counts default to zero.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Only date has no default, so decoding needs it while other absent fields take their defaults.
 */
@Serializable
data class SummaryDayDto(
    val date: String,
    val restingBpm: Int? = null,
    val minBpm: Int? = null,
    val maxBpm: Int? = null,
    val medsAdherencePct: Int? = null,
    val waterGlasses: Int = 0,
    val steps: Int = 0,
    val alarmCount: Int = 0,
)
