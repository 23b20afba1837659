/*
 * Shows secondary text centred across the full width in the theme's small size and dim colour by
 * default. Callers may pass a different line limit or colour, as the settings hint does with three
 * lines.
 */
package com.velvanix.wear.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.wear.compose.material.Text
import com.velvanix.wear.ui.theme.NabizTheme

/** Centred secondary text in the theme's small size; lines past [maxLines] are cut. */
@Composable
fun SmallText(
    text: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 2,
    color: Color = NabizTheme.colors.textDim,
) {
    // Filling the width is what makes the centred alignment take effect, since the Text would
    // otherwise wrap its content.
    Text(
        text,
        modifier = modifier.fillMaxWidth(),
        color = color,
        fontSize = NabizTheme.type.small,
        textAlign = TextAlign.Center,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}
