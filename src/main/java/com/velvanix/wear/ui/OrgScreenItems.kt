/*
 * Defines item lambdas that take a ScalingLazyListItemScope receiver, each drawing one list row: a
 * neutral button that stores PERSONAL as the app mode, a hint text, and version lines filled from
 * BuildConfig.VERSION_NAME.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import com.velvanix.wear.BuildConfig
import com.velvanix.wear.R
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.components.SmallText

/**
 * A tap passes AppMode.PERSONAL to OrgPrefs.setMode; the label comes from R.string.adv_personal.
 */
internal val personalModeItem: @Composable ScalingLazyListItemScope.() -> Unit = {
    BigButton(
        stringResource(R.string.adv_personal),
        { OrgPrefs.setMode(AppMode.PERSONAL) },
        kind = ButtonKind.NEUTRAL,
        icon = NbIcons.Phone,
    )
}

/**
 * The app's version name, as advancedVersionItem and settingsVersionItem show it too.
 */
internal val orgSettingsVersionItem: @Composable ScalingLazyListItemScope.() -> Unit = {
    SmallText(stringResource(R.string.settings_version, BuildConfig.VERSION_NAME), maxLines = 1)
}

/**
 * Unlike the one-line version items, this hint may use up to three lines.
 */
internal val orgSettingsHintItem: @Composable ScalingLazyListItemScope.() -> Unit = {
    SmallText(stringResource(R.string.settings_hint_org), maxLines = 3)
}

/**
 * Produces the same text as orgSettingsVersionItem, held to one line.
 */
internal val advancedVersionItem: @Composable ScalingLazyListItemScope.() -> Unit = {
    SmallText(stringResource(R.string.settings_version, BuildConfig.VERSION_NAME), maxLines = 1)
}
