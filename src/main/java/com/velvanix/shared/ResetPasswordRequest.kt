/*
 * Serializable payload pairing an email and code with the replacement password.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(val email: String, val code: String, val newPassword: String)
