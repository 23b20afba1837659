/*
 * Serializable authentication result holding both tokens, an expiry string and the user;
 * mustChangePassword defaults to false when omitted.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: String,
    val user: UserDto,
    val mustChangePassword: Boolean = false,
)
