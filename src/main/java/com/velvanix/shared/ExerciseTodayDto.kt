/*
 * Serializable record of one day's exercise doses, plan and counts; every field except date has a
 * default.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class ExerciseTodayDto(
    val date: String,
    val items: List<ExerciseDoseDto> = emptyList(),
    val completed: Int = 0,
    val total: Int = 0,
    val plan: List<ExerciseItemDto> = emptyList(),
    val canEdit: Boolean = false,
)
