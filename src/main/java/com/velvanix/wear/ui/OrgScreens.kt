/*
 * Builds the organisation-mode and setup screens, all laid out through OrgColumn: mode choice,
 * confirmations, waiting and suspended notices, the API address editor and the org settings page.
 * The *Content functions take plain values and callbacks. OrgAdvancedScreen and OrgSettingsScreen
 * read OrgPrefs, WearPrefs and Outbox themselves, and OrgAdvancedScreen also writes the API base
 * back to OrgPrefs. OrgMessage is the shared icon, title, text and buttons layout that
 * ConfirmContent and the pairing notices reuse.
 */
package com.velvanix.wear.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.ScalingLazyListScope
import androidx.wear.compose.foundation.lazy.ScalingLazyListState
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text
import com.velvanix.wear.R
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.org.OrgInfo
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.PairQr
import com.velvanix.wear.org.residentLine
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.components.SmallText
import com.velvanix.wear.ui.theme.NabizTheme
import com.velvanix.wear.ui.theme.outline

/** Centred scrolling list on the theme background; every org and setup screen is one. */
@Composable
internal fun OrgColumn(
    state: ScalingLazyListState = rememberScalingLazyListState(),
    content: ScalingLazyListScope.() -> Unit,
) {
    // Unlike PageList, this list leaves the crown behaviour at its default and registers nothing
    // with the pager. Its vertical padding is 28dp rather than 20dp.
    ScalingLazyColumn(
        modifier = Modifier.fillMaxSize().background(NabizTheme.colors.background),
        state = state,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

/**
 * Centred full-width text in one of two styles: title switches both the size and the weight.
 */
@Composable
internal fun OrgText(text: String, title: Boolean = false, color: Color = NabizTheme.colors.text) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        fontSize = if (title) NabizTheme.type.title else NabizTheme.type.body,
        fontWeight = if (title) FontWeight.Bold else FontWeight.Normal,
        textAlign = TextAlign.Center,
    )
}

/** Icon, optional title and text, then the caller's buttons. */
@Composable
internal fun OrgMessage(
    icon: ImageVector,
    tint: Color,
    title: String?,
    text: String,
    buttons: ScalingLazyListScope.() -> Unit,
) {
    OrgColumn {
        item { Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(32.dp)) }
        // A null title adds no item, so the icon is followed directly by the text.
        title?.let { item { OrgText(it, title = true) } }
        item { OrgText(text) }
        // The caller's items are appended last, so the buttons always come after the text.
        buttons()
    }
}

/**
 * Offers the two modes as large buttons, each with a subline; the choice is reported only through
 * the two callbacks.
 */
@Composable
fun ModeChoiceContent(onPersonal: () -> Unit, onOrganization: () -> Unit) {
    OrgColumn {
        item { OrgText(stringResource(R.string.mode_title), title = true) }
        item { ModeButton(R.string.mode_personal, R.string.mode_personal_sub, NbIcons.Phone, onPersonal) }
        item { ModeButton(R.string.mode_org, R.string.mode_org_sub, NbIcons.Home, onOrganization) }
    }
}

/**
 * Takes string resource ids rather than text, and places the explanatory subline under the button.
 */
@Composable
private fun ModeButton(text: Int, sub: Int, icon: ImageVector, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        BigButton(stringResource(text), onClick, icon = icon)
        SmallText(stringResource(sub))
    }
}

@Composable
fun ConfirmContent(
    icon: ImageVector,
    accent: Color,
    title: String,
    text: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // The confirm button keeps the default kind and cancel is neutral; accent only tints the icon.
    OrgMessage(icon, accent, title, text) {
        item { BigButton(confirmText, onConfirm) }
        item { BigButton(stringResource(R.string.btn_cancel), onCancel, kind = ButtonKind.NEUTRAL) }
    }
}

/**
 * The single button, labelled for a new code, opens the advanced screen through onOpenAdvanced.
 * The org name line appears only when a name is known.
 */
@Composable
fun OrgWaitingContent(orgName: String?, onOpenAdvanced: () -> Unit) {
    OrgColumn {
        item { OrgText(stringResource(R.string.wait_title), title = true) }
        orgName?.let { item { OrgText(it, color = NabizTheme.colors.accent) } }
        item { OrgText(stringResource(R.string.wait_text)) }
        item { SmallText(stringResource(R.string.wait_checking)) }
        item { BigButton(stringResource(R.string.wait_new_code), onOpenAdvanced, kind = ButtonKind.NEUTRAL) }
    }
}

/**
 * Has no buttons at all: the page only informs and offers nothing to act on.
 */
@Composable
fun OrgSuspendedContent(orgName: String?) {
    OrgColumn {
        item { Icon(NbIcons.Warning, null, tint = NabizTheme.colors.warning, modifier = Modifier.size(32.dp)) }
        item { OrgText(stringResource(R.string.susp_title), title = true) }
        orgName?.let { item { OrgText(it, color = NabizTheme.colors.accent) } }
        item { OrgText(stringResource(R.string.susp_text)) }
    }
}

/**
 * API address setting. The field takes a typed address or the text of the pairing QR; a code in
 * that text is handed to [onSaved] so the pair screen opens with it filled in.
 */
@Composable
fun OrgAdvancedScreen(onBack: () -> Unit, onSaved: (String?) -> Unit, inProvisioning: Boolean) {
    // The clipboard is only read, by the paste button, to fill the field.
    @Suppress("DEPRECATION")
    val clipboard = LocalClipboardManager.current
    // text is the raw field content; message holds a string resource id for the result line, or
    // null for no line.
    var text by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<Int?>(null) }
    // apiBase() is a plain read, so it is re-read into state after every write.
    var api by remember { mutableStateOf(OrgPrefs.apiBase() to OrgPrefs.isApiOverridden) }
    val c = NabizTheme.colors
    OrgColumn {
        item { OrgText(stringResource(R.string.adv_title), title = true) }
        item { SmallText(stringResource(R.string.adv_address)) }
        item { OrgText(api.first) }
        // api.second is the overridden flag, so this line reads custom or default to match the
        // address above it.
        item { SmallText(stringResource(if (api.second) R.string.adv_custom else R.string.adv_default)) }
        item { SmallText(stringResource(R.string.adv_input_label)) }
        item {
            // Any edit clears the previous saved or invalid line, so that line never describes
            // older text.
            BasicTextField(
                value = text,
                onValueChange = { text = it; message = null },
                modifier = Modifier.fillMaxWidth()
                    .background(c.surfaceHigh, RoundedCornerShape(12.dp))
                    .outline(c, RoundedCornerShape(12.dp))
                    .padding(10.dp),
                textStyle = TextStyle(color = c.text, fontSize = NabizTheme.type.body),
                cursorBrush = SolidColor(c.accent),
            )
        }
        // The invalid result is drawn in the warning colour and the saved result in the normal
        // colour.
        message?.let { m ->
            item { SmallText(stringResource(m), color = if (m == R.string.adv_invalid) c.warning else c.normal) }
        }
        item {
            BigButton(stringResource(R.string.adv_paste_qr), {
                // When the clipboard has no text, the field and the message stay as they were.
                clipboard.getText()?.let { text = it.text; message = null }
            }, kind = ButtonKind.NEUTRAL)
        }
        item {
            BigButton(stringResource(R.string.adv_edit), {
                // PairQr.parse alone decides validity. A null result only shows the invalid line
                // and writes nothing.
                val qr = PairQr.parse(text)
                if (qr == null) {
                    message = R.string.adv_invalid
                } else {
                    // A parsed value without an API address keeps the current base. onSaved still
                    // receives the parsed code either way.
                    qr.api?.let { OrgPrefs.setApiBase(it) }
                    api = OrgPrefs.apiBase() to OrgPrefs.isApiOverridden
                    message = R.string.adv_saved
                    onSaved(qr.code)
                }
            })
        }
        // The reset button exists only while an override is set; writing null returns OrgPrefs to
        // its default base.
        if (api.second) item {
            BigButton(stringResource(R.string.adv_reset), {
                OrgPrefs.setApiBase(null)
                api = OrgPrefs.apiBase() to OrgPrefs.isApiOverridden
            }, kind = ButtonKind.NEUTRAL)
        }
        item { BigButton(stringResource(R.string.btn_cancel), onBack, kind = ButtonKind.NEUTRAL) }
        // The switch to personal mode is offered only while inProvisioning is true.
        if (inProvisioning) item(content = personalModeItem)
        item(content = advancedVersionItem)
    }
}

@Composable
fun OrgSettingsScreen(onRequestPermissions: () -> Unit, onOpenAdvanced: () -> Unit, onLeaveOrg: () -> Unit) {
    val info by OrgPrefs.info.collectAsState()
    val online by OrgPrefs.online.collectAsState()
    val rules by WearPrefs.rules.collectAsState()
    // The outbox has no flow; the count is read when the page is composed again.
    val pending = remember { Outbox.size() }
    OrgSettingsContent(
        info, rules.lowBpm, rules.highBpm, pending, online,
        onAskPermissions = onRequestPermissions,
        onAdvanced = onOpenAdvanced,
        onUnpair = onLeaveOrg,
    )
}

@Composable
fun OrgSettingsContent(
    info: OrgInfo,
    low: Int,
    high: Int,
    pending: Int,
    online: Boolean = true,
    onAskPermissions: () -> Unit = {},
    onAdvanced: () -> Unit = {},
    onUnpair: () -> Unit,
) {
    val state = rememberScalingLazyListState()
    // This page registers its list state the way PageList does and passes the same state into
    // OrgColumn, so the registered state is the one being scrolled.
    RegisterPageScroll(state)
    // residentLine may return null, and then the resident row is left out.
    val resident = residentLine(info.residentName, info.room, stringResource(R.string.org_room))
    OrgColumn(state) {
        item { OrgText(stringResource(R.string.settings_title), title = true) }
        // The org row appears only when orgName is known.
        info.orgName?.let { item { SettingRow(stringResource(R.string.settings_org), it) } }
        resident?.let { item { SettingRow(stringResource(R.string.settings_resident), it) } }
        // online picks both the text and its colour: normal when connected, warning when not.
        item {
            SettingRow(
                stringResource(R.string.settings_conn),
                stringResource(if (online) R.string.settings_conn_ok else R.string.settings_conn_no),
                if (online) NabizTheme.colors.normal else NabizTheme.colors.warning,
            )
        }
        item {
            // low and high fill the two placeholders of the limits string, in that order.
            SettingRow(stringResource(R.string.settings_limits_title), stringResource(R.string.settings_limits, low, high))
        }
        item {
            SettingRow(stringResource(R.string.settings_pending_title), stringResource(R.string.settings_pending, pending))
        }
        item { OrgSettingsPermissionsButton(onAskPermissions) }
        item { OrgSettingsAdvancedButton(onAdvanced) }
        item { OrgSettingsLeaveButton(onUnpair) }
        // The hint and version rows are the shared item lambdas from OrgScreenItems, passed whole
        // as item content.
        item(content = orgSettingsHintItem)
        item(content = orgSettingsVersionItem)
    }
}

/**
 * Label over value, both centred; only the value takes a colour, which defaults to the text
 * colour.
 */
@Composable
private fun SettingRow(label: String, value: String, color: Color = NabizTheme.colors.text) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        SmallText(label, maxLines = 1)
        OrgText(value, color = color)
    }
}
