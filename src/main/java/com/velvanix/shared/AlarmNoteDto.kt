/*
 * Serializable record of one text note on an alarm, with its author and a creation time kept as a
 * string.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class AlarmNoteDto(val id: String, val alarmId: String, val author: PersonDto, val text: String, val createdAt: String)
