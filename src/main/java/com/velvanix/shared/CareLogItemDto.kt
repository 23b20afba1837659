/*
 * Serializable care log entry; id, type and at are required, and the rest default to null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class CareLogItemDto(
    val id: String,
    val type: String,
    val at: String,
    val author: PersonDto? = null,
    val text: String? = null,
    val med: CareLogMedDto? = null,
    val alarm: CareLogAlarmDto? = null,
)
