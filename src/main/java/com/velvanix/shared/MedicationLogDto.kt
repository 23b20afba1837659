/*
 * Serializable entry linking a medication's scheduled dose on a date to a MedicationLogStatus.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class MedicationLogDto(
    val medicationId: String,
    val date: String,
    val scheduledTime: String,
    val status: MedicationLogStatus,
    val at: String,
)
