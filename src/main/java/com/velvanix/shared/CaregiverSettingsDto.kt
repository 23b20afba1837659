/*
 * Caregiver report access and work schedule, serializable; every field has a default, so any may
 * be missing from input.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class CaregiverSettingsDto(
    val canSeeReports: Boolean = false,
    val workDays: List<Int> = emptyList(),
    val workStart: String? = null,
    val workEnd: String? = null,
)
