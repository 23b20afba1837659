/*
 * Serializable medication entry whose id, name, scheduled time and status are all plain strings.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class CareLogMedDto(
    val medicationId: String,
    val name: String,
    val scheduledTime: String,
    val status: String,
)
