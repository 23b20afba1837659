/*
 * Carries one day's report between components as a single serializable value.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * When decoding, absent BPM fields become null, absent lists become empty and absent steps become
 * zero, while meds and water must be present.
 */
@Serializable
data class DailyReportDto(
    val date: String,
    val restingBpm: Int? = null,
    val minBpm: Int? = null,
    val maxBpm: Int? = null,
    val avgBpm: Int? = null,
    val hourly: List<HourlyHrDto> = emptyList(),
    val alarms: List<AlarmDto> = emptyList(),
    val meds: MedsReportDto,
    val water: WaterReportDto,
    val steps: Int = 0,
)
