/*
 * Draws a single neutral BigButton labelled with the pair_advanced string and the Wifi icon,
 * forwarding onAdvanced to it unchanged.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope

import com.velvanix.wear.R
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons

/**
 * The receiver scope restricts callers to scaling lazy list items.
 */
@Composable
fun ScalingLazyListItemScope.OrgSettingsAdvancedButton(onAdvanced: () -> Unit) {
    BigButton(
        stringResource(R.string.pair_advanced),
        onAdvanced,
        kind = ButtonKind.NEUTRAL,
        icon = NbIcons.Wifi,
    )
}
