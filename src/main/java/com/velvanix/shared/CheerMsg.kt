package com.velvanix.shared

import kotlinx.serialization.Serializable

// ── Dürtme (Cheer) ──────────────────────────────────────────

@Serializable
data class CheerMsg(val fromName: String)
