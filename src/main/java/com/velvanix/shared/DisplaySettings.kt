package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Display preferences. */
@Serializable
data class DisplaySettings(
    val themeMode: ThemeMode = ThemeMode.HIGH_CONTRAST,
    val fontScale: FontScale = FontScale.LARGE,
    val locale: String = "tr",
    val brand: String = "A",
)
