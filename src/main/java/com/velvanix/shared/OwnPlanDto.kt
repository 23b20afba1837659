/*
 * Serializable plan record defaulting to plan FREE, source NONE, no until value.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class OwnPlanDto(
    val plan: String = "FREE",
    val source: String = "NONE",
    val until: String? = null,
)
