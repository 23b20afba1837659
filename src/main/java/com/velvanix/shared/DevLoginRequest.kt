package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Request body for dev sign-in. */
@Serializable
data class DevLoginRequest(val email: String, val displayName: String)
