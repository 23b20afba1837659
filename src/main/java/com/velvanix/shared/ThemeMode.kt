/*
 * Serializable set of four theme modes, encoded by constant name.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeMode {
    STANDARD,
    DARK,
    HIGH_CONTRAST,
    COLOR_BLIND,
}
