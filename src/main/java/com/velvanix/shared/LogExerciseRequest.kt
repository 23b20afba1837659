/*
 * Serializable request carrying an item id, a date string and an integer amount.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class LogExerciseRequest(
    val itemId: String,
    val date: String,
    val amount: Int,
)
