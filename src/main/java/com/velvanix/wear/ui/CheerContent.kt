/*
 * Shows a heart, a title, the sender's name in a sentence and a subline, with one OK button that
 * reports onDismiss. Nothing is stored or sent from here.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.components.SmallText
import com.velvanix.wear.ui.theme.NabizTheme

/** A nudge from a relative or nurse, shown by CheerActivity. */
@Composable
fun CheerContent(nurseName: String, onDismiss: () -> Unit) {
    val c = NabizTheme.colors
    PageList {
        item { PageIcon(NbIcons.Heart, c.heart) }
        item { PageTitle(stringResource(R.string.cheer_title)) }
        // nurseName is the format argument of the cheer_from string.
        item { SmallText(stringResource(R.string.cheer_from, nurseName), color = c.text) }
        item { SmallText(stringResource(R.string.cheer_sub)) }
        item { BigButton(stringResource(R.string.btn_ok), onDismiss, icon = NbIcons.Check) }
    }
}
