package com.velvanix.shared

import kotlinx.serialization.Serializable

// ── Bakım (Caregiving) ──────────────────────────────────────

@Serializable
data class CaregivingTodayDto(
    val date: String,
    val today: List<CaregivingItemDto> = emptyList(),
    val others: List<CaregivingItemDto> = emptyList(),
)
