package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Summary of achievement progress. */
@Serializable
data class AchievementSummaryDto(
    val points: Int,
    val level: Int,
    val levelProgressPct: Int,
    val earnedCount: Int,
    val totalCount: Int,
    // Recently earned achievements.
    val recent: List<AchievementDto> = emptyList(),
)
