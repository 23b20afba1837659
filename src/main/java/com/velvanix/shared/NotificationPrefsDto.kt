/*
 * Carries five notification on/off flags plus optional quiet-hours start and end strings.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Fields absent from decoded input take the defaults below.
 */
@Serializable
data class NotificationPrefsDto(
    val medicationMissed: Boolean = true,
    val waterReminder: Boolean = false,
    val lowWatchBattery: Boolean = true,
    val dailySummary: Boolean = true,
    val achievements: Boolean = true,
    val quietHoursStart: String? = null,
    val quietHoursEnd: String? = null,
)
