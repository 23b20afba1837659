/*
 * One scheduled medication dose with its status; only dose and overdue take defaults when missing
 * from input.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class CaregivingDoseDto(
    val medicationId: String,
    val name: String,
    val dose: String? = null,
    val scheduledTime: String,
    val status: String,
    val overdue: Boolean = false,
)
