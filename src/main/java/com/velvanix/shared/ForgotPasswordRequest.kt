/*
 * Serializable single-field message holding an email string, encoded and decoded through
 * kotlinx.serialization.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(val email: String)
