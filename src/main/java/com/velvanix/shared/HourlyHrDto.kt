/*
 * Serializable per-hour integer average, minimum and maximum; no defaults, so decoding requires
 * all four fields.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class HourlyHrDto(
    val hour: Int,
    val avg: Int,
    val min: Int,
    val max: Int,
)
