/*
 * Holds one serializable snapshot of a wearer's live state, combining person, heart rate, watch,
 * day, alarm and location data.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Only wearer and today must be present when decoding; any other omitted field takes its default
 * below.
 */
@Serializable
data class LiveDto(
    val wearer: PersonDto,
    val lastBpm: Int? = null,
    val lastBpmAt: String? = null,
    val watch: WatchStatusDto? = null,
    val today: TodayDto,
    val openAlarm: AlarmDto? = null,
    val lastLocation: LocationDto? = null,
    val exerciseMode: Boolean = false,
    val phone: String? = null,
    val emergencyNote: String? = null,
    val dataSource: DataSource = DataSource.WATCH
)
