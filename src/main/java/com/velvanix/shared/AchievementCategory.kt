/*
 * Defines eight serializable category constants, which kotlinx serialization encodes by name.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class AchievementCategory {
    MEDICATION,
    WATER,
    WEAR,
    HEART,
    STEPS,
    SOCIAL,
    APP,
    SPECIAL,
}
