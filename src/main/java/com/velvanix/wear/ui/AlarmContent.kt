/*
 * Builds the heart-rate alarm page as one scrolling list: warning icon, title, a label chosen from
 * the event type, the reading with its unit, the caller's message and a single dismiss button. It
 * keeps no state of its own. The caller supplies the event, reading and text, and onDismiss is the
 * only thing it reports back.
 */
package com.velvanix.wear.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Text
import com.velvanix.shared.EventType
import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.components.SmallText
import com.velvanix.wear.ui.theme.NabizTheme

/** Full-screen heart-rate alarm; "I'm OK" dismisses it (the host confirms the event). */
@Composable
fun AlarmContent(type: EventType, hr: Int?, message: String, onDismiss: () -> Unit) {
    val c = NabizTheme.colors
    // Only rule events raise this screen; anything else reads as a high reading.
    val label = when (type) {
        // Each label is a string resource id, resolved with stringResource further down.
        EventType.HR_LOW -> R.string.alarm_label_low
        EventType.HR_SPIKE -> R.string.alarm_label_spike
        else -> R.string.alarm_label_high
    }
    PageList {
        item { PageIcon(NbIcons.Warning, c.urgent) }
        item { SmallText(stringResource(R.string.alarm_title), maxLines = 1) }
        item { PageTitle(stringResource(label), c.urgent) }
        item {
            Row(verticalAlignment = Alignment.Bottom) {
                // With no reading, the no-reading string takes the figure's place, so the unit
                // still has something beside it.
                BigFigure(hr?.toString() ?: stringResource(R.string.bpm_none))
                Text(
                    stringResource(R.string.bpm_unit),
                    Modifier.padding(start = 4.dp, bottom = 10.dp),
                    color = c.textDim,
                    fontSize = NabizTheme.type.small,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The message is limited to three lines.
        item { SmallText(message, maxLines = 3, color = c.text) }
        item { BigButton(stringResource(R.string.btn_im_ok), onDismiss, icon = NbIcons.Check) }
    }
}
