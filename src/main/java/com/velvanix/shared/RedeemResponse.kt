package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Kod kullanma yanıtı: premium bitişi, kampanya adı ve kurum adı.
 */
@Serializable
data class RedeemResponse(
    val premiumUntil: String,
    val campaignName: String,
    val orgName: String
)
