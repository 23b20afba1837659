/*
 * Provides two list-item lambdas for the settings list: a hint of up to three lines and a one-line
 * version label filled from BuildConfig.VERSION_NAME.
 */
package com.velvanix.wear.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import com.velvanix.wear.BuildConfig
import com.velvanix.wear.R
import com.velvanix.wear.ui.components.SmallText

/**
 * Uses R.string.settings_hint rather than the org variant settings_hint_org.
 */
internal val settingsHintItem: @Composable ScalingLazyListItemScope.() -> Unit = {
    SmallText(stringResource(R.string.settings_hint), maxLines = 3)
}

/**
 * The app's version name, as the org screens show it too.
 */
internal val settingsVersionItem: @Composable ScalingLazyListItemScope.() -> Unit = {
    SmallText(stringResource(R.string.settings_version, BuildConfig.VERSION_NAME), maxLines = 1)
}
