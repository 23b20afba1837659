/*
 * Serializable allergy record: name is required, while reaction and severity default to null when
 * omitted.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class AllergyDto(
    val name: String,
    val reaction: String? = null,
    val severity: String? = null,
)
