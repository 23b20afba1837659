/*
 * Shows one step of the permission sequence: its position among all steps, a title, a text, an
 * allow button and, for skippable steps, a not-now button. Which step comes next is left to the
 * caller through onRequest and onSkip.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.res.stringResource
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.SmallText

@Composable
fun PermissionScreen(step: PermissionStep, onRequest: () -> Unit, onSkip: () -> Unit) {
    // A list state per step, so each step opens at its top, not at the previous step's scroll.
    OrgColumn(key(step) { rememberScalingLazyListState() }) {
        // ordinal is zero-based, so the first step reads 1 of PermissionStep.entries.size.
        item { SmallText(stringResource(R.string.perm_step, step.ordinal + 1, PermissionStep.entries.size)) }
        item { OrgText(stringResource(step.titleRes), title = true) }
        item { OrgText(stringResource(step.textRes)) }
        item { BigButton(stringResource(R.string.btn_allow), onRequest) }
        if (step.skippable) item {
            BigButton(stringResource(R.string.btn_not_now), onSkip, kind = ButtonKind.NEUTRAL)
        }
    }
}
