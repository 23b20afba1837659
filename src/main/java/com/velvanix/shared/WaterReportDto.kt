/*
 * Holds a water report's glass count and goal as kotlinx-serializable data.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class WaterReportDto(
    val glasses: Int,
    val goal: Int
)
