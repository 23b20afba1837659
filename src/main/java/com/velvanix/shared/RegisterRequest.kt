/*
 * Serializable sign-up body; displayName, email and password are required non-null strings.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val displayName: String,
    val email: String,
    val password: String,
)
