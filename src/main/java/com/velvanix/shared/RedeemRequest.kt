package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Kod kullanma isteği gövdesi.
 */
@Serializable
data class RedeemRequest(
    val code: String
)
