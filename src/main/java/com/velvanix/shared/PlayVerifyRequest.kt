/*
 * Serializable request with a required product id and purchase token; package name and cover
 * wearer id default to null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class PlayVerifyRequest(
    val productId: String,
    val purchaseToken: String,
    val packageName: String? = null,
    val coverWearerId: String? = null,
)
