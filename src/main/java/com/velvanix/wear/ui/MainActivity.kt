/*
 * Hosts the app's one Compose UI and picks one screen per composition from the app mode,
 * organization state, an open overlay and any pending permission step, in a fixed priority order.
 * Permission state lives in mutableStateOf fields that refreshPermissions rewrites on create, on
 * resume, after a permission result and whenever mode or organization state changes. When sensor
 * permission is held, that method also starts heart-rate monitoring and reschedules medication and
 * water reminders. A screen name passed as an intent extra, at launch or through onNewIntent, is
 * stored in startScreen; MainContent scrolls its pager to the matching page and then clears it.
 */
package com.velvanix.wear.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.velvanix.wear.R
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.hr.HeartRateMonitorService
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.meds.MedScheduler
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgState
import com.velvanix.wear.org.OrgSync
import com.velvanix.wear.org.UnpairReason
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.theme.NabizTheme
import com.velvanix.wear.ui.theme.WearTheme
import com.velvanix.wear.water.WaterReminder

class MainActivity : ComponentActivity() {

    /**
     * Null means no permission screen is shown. Only refreshPermissions writes this, and a
     * non-null value takes priority over the organization waiting and suspended screens and over
     * the main pager.
     */
    private val permStep = mutableStateOf<PermissionStep?>(null)
    private val sensorsAllowed = mutableStateOf(false)

    /**
     * Held with remember inside setContent, so it starts again at NONE whenever the activity is
     * recreated.
     */
    private enum class Overlay { NONE, ADVANCED, LEAVE, SWITCH, NEW_CODE }

    /**
     * A screen name requested by an intent. It stays set until MainContent has scrolled to its
     * page, so a request that arrives while another screen is showing is applied once the pager
     * appears.
     */
    private val startScreen = mutableStateOf<String?>(null)
    /**
     * When true, refreshPermissions picks a step only by whether its permissions are granted,
     * instead of using PermissionStep.pending.
     */
    private val forcePermissions = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the first composition so MainContent can open directly on the requested
        // page.
        startScreen.value = intent?.getStringExtra(EXTRA_SCREEN)
        refreshPermissions()
        setContent {
            val display by WearPrefs.display.collectAsState()
            WearTheme(display) {
                val current = permStep.value
                // The granted map from the callback is ignored, and onPermissionsResult rechecks
                // the real grants instead.
                val launcher = rememberLauncherForActivityResult(
                    ActivityResultContracts.RequestMultiplePermissions(),
                ) { onPermissionsResult() }

                val mode by OrgPrefs.mode.collectAsState()
                val orgState by OrgPrefs.state.collectAsState()
                val unpairReason by OrgPrefs.unpairReason.collectAsState()
                val orgInfo by OrgPrefs.info.collectAsState()
                var overlay by remember { mutableStateOf(Overlay.NONE) }
                var prefillCode by remember { mutableStateOf<String?>(null) }
                val isOrg = mode == AppMode.ORG

                // Runs on the first composition and again whenever mode or orgState changes. The
                // pairing overlays (NEW_CODE, ADVANCED) belong to the old state and are closed.
                // LEAVE and SWITCH stay open.
                LaunchedEffect(mode, orgState) {
                    if (overlay == Overlay.NEW_CODE || overlay == Overlay.ADVANCED) {
                        overlay = Overlay.NONE
                    }
                    refreshPermissions()
                }

                when {
                    // Branch order sets priority. ADVANCED, LEAVE and SWITCH overlays cover every
                    // other screen, even mode choice, pairing and permissions, while NEW_CODE only
                    // shows after the unset-mode and not-paired checks.
                    overlay == Overlay.ADVANCED -> OrgAdvancedScreen(
                        onBack = { overlay = Overlay.NONE },
                        onSaved = { code ->
                            prefillCode = code
                            overlay = if (isOrg && orgState != OrgState.NOT_PAIRED) {
                                Overlay.NEW_CODE
                            } else {
                                Overlay.NONE
                            }
                        },
                        inProvisioning = isOrg && orgState == OrgState.NOT_PAIRED,
                    )

                    overlay == Overlay.LEAVE -> ConfirmContent(
                        icon = NbIcons.Close,
                        accent = NabizTheme.colors.warning,
                        title = stringResource(R.string.leave_title),
                        text = stringResource(R.string.leave_text),
                        confirmText = stringResource(R.string.btn_leave),
                        onConfirm = {
                            OrgSync.leaveOrg(this)
                            overlay = Overlay.NONE
                        },
                        onCancel = { overlay = Overlay.NONE },
                    )

                    overlay == Overlay.SWITCH -> ConfirmContent(
                        icon = NbIcons.Home,
                        accent = NabizTheme.colors.water,
                        title = stringResource(R.string.switch_org_title),
                        text = stringResource(R.string.switch_org_text),
                        confirmText = stringResource(R.string.btn_switch),
                        onConfirm = {
                            OrgSync.chooseOrg(this)
                            overlay = Overlay.NONE
                        },
                        onCancel = { overlay = Overlay.NONE },
                    )

                    mode == AppMode.UNSET -> ModeChoiceContent(
                        onPersonal = { OrgPrefs.setMode(AppMode.PERSONAL) },
                        onOrganization = { OrgSync.chooseOrg(this) },
                    )

                    // Keying on prefillCode discards the PairScreen subtree's remembered state
                    // when the prefill changes, so the new initialCode is used.
                    isOrg && orgState == OrgState.NOT_PAIRED -> key(prefillCode) {
                        PairScreen(
                            unpairReason = unpairReason,
                            onOpenAdvanced = { overlay = Overlay.ADVANCED },
                            initialCode = prefillCode,
                        )
                    }

                    // Only reachable in organization mode. Outside it, a leftover NEW_CODE overlay
                    // falls through to the later branches.
                    isOrg && overlay == Overlay.NEW_CODE -> key(prefillCode) {
                        PairScreen(
                            unpairReason = UnpairReason.NONE,
                            onOpenAdvanced = { overlay = Overlay.ADVANCED },
                            initialCode = prefillCode,
                            onCancel = { overlay = Overlay.NONE },
                        )
                    }

                    // Placed after the pairing branches, so an organization watch must pair before
                    // it is asked for permissions.
                    current != null -> PermissionScreen(
                        step = current,
                        onRequest = { launcher.launch(current.permissions()) },
                        onSkip = {
                            WearPrefs.skipPermissionStep(current.key)
                            onPermissionsResult()
                        },
                    )

                    isOrg && orgState == OrgState.UNASSIGNED -> OrgWaitingContent(
                        orgName = orgInfo.orgName,
                        onOpenAdvanced = {
                            prefillCode = null
                            overlay = Overlay.NEW_CODE
                        },
                    )

                    isOrg && orgState == OrgState.SUSPENDED -> OrgSuspendedContent(orgInfo.orgName)

                    else -> MainContent(
                        isOrg = isOrg,
                        onOpenAdvanced = { overlay = Overlay.ADVANCED },
                        onLeaveOrg = { overlay = Overlay.LEAVE },
                        onSwitchToOrganization = { overlay = Overlay.SWITCH },
                    )
                }
            }
        }
    }

    @Composable
    private fun MainContent(
        isOrg: Boolean,
        onOpenAdvanced: () -> Unit,
        onLeaveOrg: () -> Unit,
        onSwitchToOrganization: () -> Unit,
    ) {
        // Used only when the pager state is first created. Later requests are handled by the
        // LaunchedEffect below.
        val initialPage = pageFor(startScreen.value) ?: Pages.HOME
        // Pages: home, meds, water, sos, sport, settings
        val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { Pages.COUNT })
        val requestedPage = startScreen.value
        // For example, onNewIntent with "water" sets startScreen, and this effect scrolls to
        // Pages.WATER and sets startScreen back to null. The rerun with null does nothing, and a
        // later identical request starts the effect again.
        LaunchedEffect(requestedPage) {
            pageFor(requestedPage)?.let {
                pagerState.scrollToPage(it)
                startScreen.value = null
            }
        }
        // MainContent is composed only while permStep is null. Forcing makes refreshPermissions
        // pick any step with an ungranted permission, so the outer when switches to
        // PermissionScreen.
        val requestAll = { forcePermissions.value = true; refreshPermissions() }
        MainPager(pagerState) { page ->
            when (page) {
                Pages.HOME -> HomeScreen(
                    sensorsAllowed = sensorsAllowed.value,
                    onRequestSensors = requestAll,
                )
                Pages.MEDS -> MedsScreen()
                Pages.WATER -> WaterScreen()
                // The pager can compose neighbouring pages, so visible is true only while SOS is
                // the current page.
                Pages.SOS -> SosScreen(visible = pagerState.currentPage == Pages.SOS)
                Pages.SPORT -> SportScreen()
                else -> if (isOrg) {
                    OrgSettingsScreen(
                        onRequestPermissions = requestAll,
                        onOpenAdvanced = onOpenAdvanced,
                        onLeaveOrg = onLeaveOrg,
                    )
                } else {
                    SettingsScreen(
                        onRequestPermissions = requestAll,
                        onSwitchToOrganization = onSwitchToOrganization,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one and not the launch
        // intent.
        setIntent(intent)
        startScreen.value = intent.getStringExtra(EXTRA_SCREEN)
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume because grants can change in system settings while the
        // activity is in the background.
        refreshPermissions()
        WearPrefs.refreshDaily()
        Uplink.flushAsync(this)
        // Organization sync is nudged only in organization mode.
        if (OrgPrefs.isOrg) OrgSync.nudge()
    }

    private fun refreshPermissions() {
        sensorsAllowed.value = HeartRateMonitorService.hasSensorPermission(this)
        // When forced, revisit the first step that still has an ungranted permission
        val pending = if (forcePermissions.value) {
            // Takes the first step in enum order whose permission list is non-empty and has any
            // permission not granted. Steps without permissions are never chosen here.
            PermissionStep.entries.firstOrNull { step ->
                step.permissions().isNotEmpty() && step.permissions().any { p -> !PermissionStep.granted(this, p) }
            }
        } else PermissionStep.pending(this)
        // Once nothing is left, forcing ends, so the next refresh goes back to
        // PermissionStep.pending.
        if (pending == null) forcePermissions.value = false
        permStep.value = pending
        // Runs on every refresh while sensor permission is held, so monitoring is started and
        // reminders are rescheduled on each resume and state change.
        if (sensorsAllowed.value) {
            HeartRateMonitorService.start(this)
            MedScheduler.rescheduleAll(this)
            WaterReminder.schedule(this)
        }
    }

    private fun onPermissionsResult() {
        // Cleared before the refresh, so after a request, whether granted or denied, the normal
        // pending rules decide the next screen.
        forcePermissions.value = false
        refreshPermissions()
    }

    companion object {
        /**
         * Intent extra key whose value is one of the SCREEN_ names below. Any other value leaves
         * the pager where it is.
         */
        const val EXTRA_SCREEN = "screen"
        const val SCREEN_MEDS = "meds"
        const val SCREEN_WATER = "water"
        const val SCREEN_SOS = "sos"
        /**
         * The page of each screen name, in MainContent's page order. Missing or unknown names give
         * null, which means the pager is not moved.
         */
        fun pageFor(screen: String?): Int? = when (screen) {
            SCREEN_MEDS -> Pages.MEDS
            SCREEN_WATER -> Pages.WATER
            SCREEN_SOS -> Pages.SOS
            else -> null
        }
    }
}
