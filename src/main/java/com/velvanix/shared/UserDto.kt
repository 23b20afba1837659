/*
 * Holds a user's profile, contact, data-source and subscription-plan fields as one serializable
 * record, with defaults filling any field that is omitted.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * On decode, keys missing from the input take these defaults; on encode, fields left at their
 * defaults are skipped unless encodeDefaults is enabled.
 */
@Serializable
data class UserDto(
    val id: String,
    val email: String,
    val displayName: String,
    val photoUrl: String? = null,
    val birthYear: Int? = null,
    val timeZone: String = "Europe/Istanbul",
    val locale: String = "tr",

    val emergencyNote: String? = null,
    val phone: String? = null,

    val dataSource: DataSource = DataSource.WATCH,

    val premiumUntil: String? = null,

    val plan: String = "FREE",
    val planSource: String = "NONE",
    val planUntil: String? = null,

    val trialUsed: Boolean = false
)
