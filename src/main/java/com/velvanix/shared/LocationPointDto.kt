/*
 * Serializable location point whose accuracyM may be omitted, then decoding as null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class LocationPointDto(
    val lat: Double,
    val lng: Double,
    val accuracyM: Float? = null,
    val at: String,
    val source: LocationSource,
)
