/*
 * Serializable single reading that pairs its at string with an integer bpm value.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class HrSampleDto(
    val at: String,
    val bpm: Int,
)
