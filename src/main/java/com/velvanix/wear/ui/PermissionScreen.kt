package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.SmallText

@Composable
fun PermissionScreen(step: PermissionStep, onRequest: () -> Unit, onSkip: () -> Unit) {
    OrgColumn {
        item { SmallText(stringResource(R.string.perm_step, step.ordinal + 1, PermissionStep.entries.size)) }
        item { OrgText(stringResource(step.titleRes), title = true) }
        item { OrgText(stringResource(step.textRes)) }
        item { BigButton(stringResource(R.string.btn_allow), onRequest) }
        if (step.skippable) item {
            BigButton(stringResource(R.string.btn_not_now), onSkip, kind = ButtonKind.NEUTRAL)
        }
    }
}
