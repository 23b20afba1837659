/*
 * Serializable count summary whose items list falls back to empty when absent during decoding.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class MedsReportDto(
    val due: Int,
    val taken: Int,
    val missed: Int,
    val items: List<MedItemDto> = emptyList(),
)
