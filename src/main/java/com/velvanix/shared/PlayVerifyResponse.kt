/*
 * Serializable response pairing a SubscriptionDto with an EntitlementsDto; both fields are
 * required.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class PlayVerifyResponse(
    val subscription: SubscriptionDto,
    val entitlements: EntitlementsDto,
)
