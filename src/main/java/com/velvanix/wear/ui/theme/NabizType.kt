package com.velvanix.wear.ui.theme

import androidx.compose.ui.unit.TextUnit

/**
 * Tipografi boyutları ve ölçek çarpanı.
 */
data class NabizType(
    val body: TextUnit,
    val title: TextUnit,
    val button: TextUnit,
    val small: TextUnit,
    val mult: Float,
)
