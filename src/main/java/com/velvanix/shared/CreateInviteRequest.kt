/*
 * Serializable invite data: relation defaults to "FAMILY", caregiver settings to null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing field takes its default value instead of failing.
 */
@Serializable
data class CreateInviteRequest(
    val relation: String = "FAMILY",
    val caregiverSettings: CaregiverSettingsDto? = null
)
