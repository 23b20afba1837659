/*
 * Serializable step count for a date string, with an optional lastStepAt that defaults to null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class StepsDto(
    val date: String,
    val steps: Int,
    val lastStepAt: String? = null,
)
