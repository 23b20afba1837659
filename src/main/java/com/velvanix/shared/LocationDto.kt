package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * accuracyM, requestId and address default to null, so input may omit them.
 */
@Serializable
data class LocationDto(
    val lat: Double,
    val lng: Double,
    val accuracyM: Float? = null,
    val at: String,
    val source: LocationSource,
    val requestId: String? = null,
    val address: String? = null,
)
