/*
 * Draws a single neutral BigButton labelled with the settings_leave_org string and the Close icon,
 * forwarding onLeave to it unchanged.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope

import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons

@Composable
fun ScalingLazyListItemScope.OrgSettingsLeaveButton(onLeave: () -> Unit) {
    // stringResource resolves the label for the current locale.
    BigButton(
        stringResource(R.string.settings_leave_org),
        onLeave,
        kind = ButtonKind.NEUTRAL,
        icon = NbIcons.Close,
    )
}
