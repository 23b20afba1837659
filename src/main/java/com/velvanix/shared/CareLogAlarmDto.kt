/*
 * Serializable pair of an alarm's identifier and type, both required.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class CareLogAlarmDto(
    val alarmId: String,
    val alarmType: String,
)
