/*
 * Serializable single-field message carrying an ID token string, encoded and decoded through
 * kotlinx.serialization.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class GoogleLoginRequest(val idToken: String)
