/*
 * Draws a single neutral BigButton labelled with the btn_permissions string and the Lock icon,
 * forwarding onAskPermissions to it unchanged.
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
fun ScalingLazyListItemScope.OrgSettingsPermissionsButton(onAskPermissions: () -> Unit) {
    // Label and callback go positionally, relying on BigButton's parameter order.
    BigButton(
        stringResource(R.string.btn_permissions),
        onAskPermissions,
        kind = ButtonKind.NEUTRAL,
        icon = NbIcons.Lock,
    )
}
