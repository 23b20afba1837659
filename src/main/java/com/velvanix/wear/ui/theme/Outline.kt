package com.velvanix.wear.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Outline of a surface-coloured shape, as wide as the palette's [NabizColors.border]; null where
 * that is 0.dp. High contrast's surfaces are black, so the outline is what shows them there.
 */
val NabizColors.outline: BorderStroke?
    get() = if (border > 0.dp) BorderStroke(border, textDim) else null

/** Draws [c]'s outline around [shape]; no-op when the palette has none. */
fun Modifier.outline(c: NabizColors, shape: Shape): Modifier = c.outline?.let { border(it, shape) } ?: this
