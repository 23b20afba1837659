/*
 * Serializable event record keyed by a client-side id, holding its type, a time string and
 * nullable optional details.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class EventDto(
    val clientEventId: String,
    val type: EventType,
    val at: String,
    val bpm: Int? = null,
    val durationSec: Int? = null,
    val relatedClientEventId: String? = null,
    val location: LocationDto? = null,
    val note: String? = null,
)
