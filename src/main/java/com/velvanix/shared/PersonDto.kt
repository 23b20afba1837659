/*
 * Serializable person record with required id and display name, optional photo URL.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class PersonDto(
    val id: String,
    val displayName: String,
    val photoUrl: String? = null,
)
