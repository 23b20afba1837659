package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Request body for email/password login. */
@Serializable
data class EmailLoginRequest(val email: String, val password: String)
