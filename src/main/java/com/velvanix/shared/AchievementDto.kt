/*
 * Serializable record of one achievement's display text, tier, points and progress toward a
 * target.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Input may omit earnedAt and hidden, which then decode as null and false.
 */
@Serializable
data class AchievementDto(
  val code: String,
  val category: AchievementCategory,
  val title: String,
  val description: String,
  val icon: String,
  val tier: AchievementTier,
  val points: Int,
  val progress: Int,
  val target: Int,
  val earnedAt: String? = null,
  val hidden: Boolean = false,
)
