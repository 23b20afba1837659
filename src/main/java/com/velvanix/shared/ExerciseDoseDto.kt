/*
 * A kotlinx-serializable record of one exercise, whose note, amount and done fields may be
 * omitted.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class ExerciseDoseDto(
    val id: String,
    val name: String,
    val kind: ExerciseKind,
    val target: Int,
    val note: String? = null,
    val amount: Int = 0,
    val done: Boolean = false,
)
