/*
 * Runs code pairing as a small state machine whose phase lives in PairScreen: an optional unpair
 * notice, keypad entry, a busy spinner while OrgSync.pair runs, and an error page that returns to
 * entry. The keypad, notice, error and busy pages hold no state and report keys and taps back.
 * PairScreen owns the code and the phase, and launches the pairing call in a coroutine scoped to
 * this composition.
 */
package com.velvanix.wear.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text
import com.velvanix.wear.R
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgSync
import com.velvanix.wear.org.PairError
import com.velvanix.wear.org.UnpairReason
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.theme.NabizTheme
import com.velvanix.wear.ui.theme.outline
import kotlinx.coroutines.launch

/**
 * Pairing flow: an unpair notice first when the last pairing was taken away, then code entry.
 * Success needs no phase of its own: the org state changes and MainActivity shows the next screen.
 */
@Composable
fun PairScreen(
    unpairReason: UnpairReason,
    onOpenAdvanced: () -> Unit,
    initialCode: String?,
    onCancel: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The notice phase is entered only when an unpair reason is set, so a first pairing opens
    // straight on the keypad.
    var phase by remember {
        mutableStateOf(if (unpairReason != UnpairReason.NONE) PairPhase.NOTICE else PairPhase.ENTER)
    }
    // Only digits are kept from a prefilled code, e.g. "12 34-56" becomes "123456".
    var code by remember { mutableStateOf(initialCode?.filter { it.isDigit() }.orEmpty()) }
    // This value is read only in the ERROR phase, and that phase is reached only after a failed
    // pairing has overwritten it.
    var error by remember { mutableStateOf(PairError.SERVER) }
    when (phase) {
        PairPhase.NOTICE -> UnpairNoticeContent(unpairReason) {
            // The stored reason is cleared before moving on, so OrgPrefs no longer records an
            // unpair reason once the notice has been seen.
            OrgPrefs.setReason(UnpairReason.NONE)
            phase = PairPhase.ENTER
        }
        // Key presses are ignored once six digits are in. Delete on an empty code leaves it empty,
        // since dropLast(1) of "" is "".
        PairPhase.ENTER -> PairCodeContent(
            code = code,
            onKey = { if (code.length < 6) code += it },
            onBack = { code = code.dropLast(1) },
            onReset = { code = "" },
            onConnect = {
                phase = PairPhase.BUSY
                scope.launch {
                    // BUSY was set before this launch and replaced the keypad, so one attempt runs
                    // at a time. A null result means success; any other value is the PairError to
                    // show.
                    val result = OrgSync.pair(context, code)
                    // Re-pairing from an overlay may leave the state as it was, so the overlay is
                    // closed here rather than by MainActivity's state change.
                    if (result == null) {
                        onCancel?.invoke()
                    } else {
                        error = result
                        phase = PairPhase.ERROR
                    }
                }
            },
            onAdvanced = onOpenAdvanced,
            onCancel = onCancel,
        )
        PairPhase.BUSY -> BusyContent(stringResource(R.string.pair_busy))
        PairPhase.ERROR -> PairErrorContent(error) {
            // A retry starts from an empty code rather than the rejected one.
            code = ""
            phase = PairPhase.ENTER
        }
    }
}

/** Six-digit keypad; a long press on delete clears the whole code. */
@Composable
fun PairCodeContent(
    code: String,
    onKey: (Char) -> Unit,
    onBack: () -> Unit,
    onReset: () -> Unit,
    onConnect: () -> Unit,
    onAdvanced: () -> Unit = {},
    onCancel: (() -> Unit)? = null,
) {
    val c = NabizTheme.colors
    // The description carries the typed digits, so a screen reader announces the code rather than
    // the underscores.
    val digitsCd = stringResource(R.string.pair_digits_cd, code)
    OrgColumn {
        item { OrgText(stringResource(R.string.pair_title), title = true) }
        item { OrgText(stringResource(R.string.pair_hint), color = c.textDim) }
        item {
            // Pads the code to six characters with underscores and spaces them out, so "12" shows
            // as "1 2 _ _ _ _".
            Text(
                code.padEnd(6, '_').toList().joinToString(" "),
                modifier = Modifier.semantics { contentDescription = digitsCd },
                color = c.text,
                fontSize = NabizTheme.type.title,
                fontWeight = FontWeight.Bold,
            )
        }
        // Each string is one keypad row, and its characters become the keys: 1 2 3, 4 5 6, 7 8 9.
        listOf("123", "456", "789").forEach { row ->
            item { KeyRow { row.forEach { d -> DigitKey(d, onKey) } } }
        }
        item {
            KeyRow {
                Key(onClick = onBack, onLongClick = onReset) {
                    Icon(NbIcons.Backspace, stringResource(R.string.key_delete_cd), tint = c.text)
                }
                DigitKey('0', onKey)
                // The check key stays disabled and greyed until exactly six digits are in.
                val full = code.length == 6
                Key(onClick = onConnect, enabled = full, background = if (full) c.accent else c.surface) {
                    Icon(NbIcons.Check, stringResource(R.string.pair_ok_cd), tint = if (full) c.onAccent else c.textDim)
                }
            }
        }
        item { OrgSettingsAdvancedButton(onAdvanced) }
        // Cancel appears only when the caller gave onCancel, that is, when this screen can be
        // closed.
        onCancel?.let { item { BigButton(stringResource(R.string.btn_cancel), it, kind = ButtonKind.NEUTRAL) } }
    }
}

@Composable
private fun KeyRow(content: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

@Composable
private fun DigitKey(digit: Char, onKey: (Char) -> Unit) {
    Key(onClick = { onKey(digit) }) {
        Text(digit.toString(), color = NabizTheme.colors.text, fontSize = NabizTheme.type.button, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A 44dp outlined circle. combinedClickable gives a tap and an optional long press, and enabled =
 * false blocks both.
 */
@Composable
private fun Key(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    background: Color = NabizTheme.colors.surfaceHigh,
    content: @Composable () -> Unit,
) {
    Box(
        Modifier.size(44.dp).clip(CircleShape).background(background).outline(NabizTheme.colors, CircleShape)
            .combinedClickable(enabled = enabled, onLongClick = onLongClick, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
fun UnpairNoticeContent(reason: UnpairReason, onContinue: () -> Unit) {
    // Any reason other than REVOKED, NONE included, shows the invalid-token text.
    val text = if (reason == UnpairReason.REVOKED) R.string.pair_revoked else R.string.pair_invalid_token
    OrgMessage(NbIcons.Warning, NabizTheme.colors.warning, null, stringResource(text)) {
        item { BigButton(stringResource(R.string.btn_ok), onContinue) }
    }
}

@Composable
fun PairErrorContent(error: PairError, onRetry: () -> Unit) {
    // Used as an expression with no else, so every PairError value needs its own branch here to
    // compile.
    val text = when (error) {
        PairError.INVALID -> R.string.pair_err_invalid
        PairError.EXPIRED -> R.string.pair_err_expired
        PairError.TOO_MANY -> R.string.pair_err_too_many
        PairError.NETWORK -> R.string.pair_err_network
        PairError.BAD_ADDRESS -> R.string.pair_err_address
        PairError.SERVER -> R.string.pair_err_server
    }
    OrgMessage(NbIcons.Warning, NabizTheme.colors.warning, null, stringResource(text)) {
        item { BigButton(stringResource(R.string.btn_ok), onRetry) }
    }
}

/**
 * A centred full-screen spinner with one line of text and no buttons; it stays until the caller
 * changes phase.
 */
@Composable
fun BusyContent(message: String) {
    Column(
        Modifier.fillMaxSize().background(NabizTheme.colors.background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(indicatorColor = NabizTheme.colors.accent)
        OrgText(message)
    }
}
