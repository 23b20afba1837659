package com.velvanix.wear.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Renk paleti; [NabizTheme.colors] ile composition local'den okunur.
 */
data class NabizColors(
    val background: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val track: Color,
    val text: Color,
    val textDim: Color,

    val heart: Color,
    val med: Color,
    val water: Color,
    val sport: Color,
    val device: Color,

    val normal: Color,
    val warning: Color,
    val urgent: Color,

    val zoneLow: Color,
    val zoneNormal: Color,
    val zoneHigh: Color,
    val zoneVeryHigh: Color,

    val accent: Color,
    val onAccent: Color,

    val border: Dp,
)
