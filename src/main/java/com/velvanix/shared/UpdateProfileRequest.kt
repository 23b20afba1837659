/*
 * Serializable profile payload in which display name, time zone and locale are required.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding accepts input without them.
 */
@Serializable
data class UpdateProfileRequest(
    val displayName: String,
    val birthYear: Int? = null,
    val timeZone: String,
    val locale: String,
    val emergencyNote: String? = null,
    val phone: String? = null,
    val dataSource: DataSource? = null,
)
