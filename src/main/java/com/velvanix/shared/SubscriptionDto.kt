package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Subscription info.
 */
@Serializable
data class SubscriptionDto(
    val id: String,
    val productId: String,
    val basePlanId: String? = null,
    val plan: String = "PREMIUM",
    val period: String = "MONTHLY",
    val status: String = "ACTIVE",
    val startedAt: String? = null,
    val expiryAt: String? = null,
    val autoRenew: Boolean = true,
    val acknowledged: Boolean = false,
    val testPurchase: Boolean = false,
)
