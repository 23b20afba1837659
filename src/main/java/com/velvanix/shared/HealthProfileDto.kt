/*
 * Serializable health profile payload whose fields all have defaults, so decoding accepts JSON
 * that omits any of them.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class HealthProfileDto(
    val profile: HealthProfileContent = HealthProfileContent(),
    val updatedAt: String? = null,
    val canEdit: Boolean = false,
    val insuranceVisible: Boolean = false,
)
