/*
 * Serializable entry for one scheduled medication; when the input omits status, it decodes as
 * null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class MedItemDto(
    val medicationId: String,
    val name: String,
    val scheduledTime: String,
    val status: MedicationLogStatus? = null
)
