/*
 * Asks whether one due dose was taken. It shows the medicine's name, the optional dose text and
 * the time above two answer buttons. It keeps no state: onTaken and onNotYet carry the answer back
 * to the caller.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.components.SmallText
import com.velvanix.wear.ui.theme.NabizTheme

/** "Did you take it?" for one due dose; [schedule] is the dose text, when the med has one. */
@Composable
fun MedQuestionContent(name: String, schedule: String?, time: String, onTaken: () -> Unit, onNotYet: () -> Unit) {
    val c = NabizTheme.colors
    // Both descriptions are resolved here, outside the list, because stringResource is composable
    // and the semantics lambdas that use them are not.
    val takenCd = stringResource(R.string.med_taken_cd)
    val snoozeCd = stringResource(R.string.med_snooze_cd)
    PageList {
        item { PageIcon(NbIcons.Pill, c.med) }
        item { SmallText(stringResource(R.string.med_time_title), maxLines = 1) }
        item { PageTitle(name) }
        // With no schedule text the row is left out entirely rather than shown blank.
        if (schedule != null) item { SmallText(schedule, color = c.text) }
        item { SmallText(time, maxLines = 1, color = c.text) }
        item { SmallText(stringResource(R.string.med_question), color = c.text) }
        item {
            BigButton(
                stringResource(R.string.btn_med_taken),
                onTaken,
                Modifier.semantics { contentDescription = takenCd },
                icon = NbIcons.Check,
            )
        }
        item {
            // The neutral style sets the snooze answer apart from the taken answer above it, which
            // keeps the default kind.
            BigButton(
                stringResource(R.string.btn_med_snooze),
                onNotYet,
                Modifier.semantics { contentDescription = snoozeCd },
                kind = ButtonKind.NEUTRAL,
                icon = NbIcons.Snooze,
            )
        }
    }
}
