package com.velvanix.shared

import kotlinx.serialization.Serializable

// ── Şifre değiştir ────────────────────────────────────────────────────────────

@Serializable
data class ChangePasswordRequest(val currentPassword: String? = null, val newPassword: String)
