/*
 * Serializable per-minute summary pairing a minute string with average, minimum and maximum
 * integer values.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class HrMinuteDto(
    val minute: String,
    val avg: Int,
    val min: Int,
    val max: Int,
)
