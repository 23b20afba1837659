/*
 * Serializable exercise entry. Only name, kind and target are required input; the other fields
 * take their defaults when absent.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class ExerciseItemDto(
    val id: String? = null,
    val name: String,
    val kind: ExerciseKind,
    val target: Int,
    val note: String? = null,
    val daysOfWeek: List<Int> = emptyList(),
    val active: Boolean = true,
)
