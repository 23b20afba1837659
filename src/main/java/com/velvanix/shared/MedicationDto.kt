/*
 * Serializable medication record; name and times are required, and an omitted id, dose, daysOfWeek
 * or active falls back to its default.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class MedicationDto(
    val id: String? = null,
    val name: String,
    val dose: String? = null,
    val times: List<String>,
    val daysOfWeek: List<Int> = emptyList(),
    val active: Boolean = true
)
