/*
 * Serializable counts of medications due and taken, water glasses against their goal, and steps.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class TodayDto(
    val medsDue: Int,
    val medsTaken: Int,
    val waterGlasses: Int,
    val waterGoal: Int,
    val steps: Int,
)
