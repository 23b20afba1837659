/*
 * Draws the app's main tappable control as a full-width Wear Chip whose look depends on a
 * ButtonKind. The kind is turned into a background and foreground colour pair from the theme
 * palette, and the foreground also tints the optional icon. Only NEUTRAL buttons ask for a border,
 * and even then none is drawn when the palette's outline width is 0.dp.
 */
package com.velvanix.wear.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text
import com.velvanix.wear.ui.theme.NabizTheme
import com.velvanix.wear.ui.theme.outline

/** Full-width chip with an optional leading icon; [kind] picks its colours from the theme. */
@Composable
fun BigButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: ButtonKind = ButtonKind.PRIMARY,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val c = NabizTheme.colors
    // The when covers all three ButtonKind values, so adding a kind forces a new branch here.
    // DANGER always uses white text rather than a palette colour.
    val (bg, fg) = when (kind) {
        ButtonKind.PRIMARY -> c.accent to c.onAccent
        ButtonKind.NEUTRAL -> c.surfaceHigh to c.text
        ButtonKind.DANGER -> c.urgent to Color.White
    }
    // The icon slot stays null when no icon is given, so the chip lays out without an icon gap.
    // The icon has no content description because the label already names the action.
    Chip(
        onClick = onClick,
        label = {
            Text(
                text,
                fontSize = NabizTheme.type.button,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        },
        icon = icon?.let { { Icon(it, contentDescription = null, modifier = Modifier.size(24.dp)) } },
        colors = ChipDefaults.chipColors(backgroundColor = bg, contentColor = fg, iconColor = fg),
        border = ChipDefaults.chipBorder(if (kind == ButtonKind.NEUTRAL) c.outline else null),
        enabled = enabled,
        modifier = modifier.fillMaxWidth(),
    )
}
