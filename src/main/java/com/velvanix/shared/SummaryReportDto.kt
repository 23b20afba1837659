/*
 * Carries a from–to report range with per-day entries and aggregate metrics.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input.
 */
@Serializable
data class SummaryReportDto(
    val from: String,
    val to: String,
    val days: List<SummaryDayDto>,
    val restingBpmTrendPct: Double? = null,
    val medsAdherencePct: Int? = null,
    val waterGoalHitDays: Int = 0,
)
