package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * accuracyM and requestId default to null, so input may omit both.
 */
@Serializable
data class LocationDto(
    val lat: Double,
    val lng: Double,
    val accuracyM: Float? = null,
    val at: String,
    val source: LocationSource,
    val requestId: String? = null,
)
