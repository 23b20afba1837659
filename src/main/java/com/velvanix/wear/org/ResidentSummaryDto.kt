/*
 * Serializable resident summary where room, floor and photoUrl default to null, so decoded input
 * may omit them.
 */
package com.velvanix.wear.org

import kotlinx.serialization.Serializable

@Serializable
data class ResidentSummaryDto(
    val id: String,
    val displayName: String,
    val room: String? = null,
    val floor: String? = null,
    val photoUrl: String? = null,
)
