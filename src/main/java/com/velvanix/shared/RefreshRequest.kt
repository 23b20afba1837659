/*
 * Serializable request body that carries a single required refresh token string.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String)
