/*
 * Declares four achievement tiers, BRONZE to PLATINUM, encoded by name with kotlinx.serialization.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class AchievementTier { BRONZE, SILVER, GOLD, PLATINUM }
