/*
 * Renders one named screen with fixed sample data so it can be inspected on a device without live
 * data. onCreate reads the "name" and "page" intent extras, falls back to defaults, and hands both
 * to Screen inside WearTheme. Screen maps the name to a single content composable, filling it with
 * literals, the shared zones and doses samples, and empty callbacks. Interacting with a preview
 * therefore changes nothing. The page value matters only for the pager case, and an unknown name
 * draws an empty screen.
 */
package com.velvanix.wear.debug

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import com.velvanix.shared.BatteryMode
import com.velvanix.shared.DisplaySettings
import com.velvanix.shared.EventType
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.wear.org.OrgInfo
import com.velvanix.wear.org.PairError
import com.velvanix.wear.org.UnpairReason
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.ui.AlarmContent
import com.velvanix.wear.ui.CheerContent
import com.velvanix.wear.ui.DoseUi
import com.velvanix.wear.ui.HomeContent
import com.velvanix.wear.ui.HrZones
import com.velvanix.wear.ui.MainPager
import com.velvanix.wear.ui.MedQuestionContent
import com.velvanix.wear.ui.MedsContent
import com.velvanix.wear.ui.ModeChoiceContent
import com.velvanix.wear.ui.OrgSettingsContent
import com.velvanix.wear.ui.OrgSuspendedContent
import com.velvanix.wear.ui.OrgWaitingContent
import com.velvanix.wear.ui.Pages
import com.velvanix.wear.ui.PairCodeContent
import com.velvanix.wear.ui.PairErrorContent
import com.velvanix.wear.ui.PermissionScreen
import com.velvanix.wear.ui.PermissionStep
import com.velvanix.wear.ui.SettingsContent
import com.velvanix.wear.ui.SportContent
import com.velvanix.wear.ui.SosContent
import com.velvanix.wear.ui.SosPhase
import com.velvanix.wear.ui.UnpairNoticeContent
import com.velvanix.wear.ui.WaterContent
import com.velvanix.wear.ui.BusyContent
import com.velvanix.wear.ui.theme.WearTheme

/**
 * Shared by every home case. Each case passes its status by hand rather than deriving it from
 * these zones, so sample heart rates and statuses must be kept consistent manually. For example,
 * 128 is above high 120 and is paired with HIGH, 42 is below low 45 and is paired with LOW, and 72
 * falls inside and is paired with NORMAL.
 */
internal val zones = HrZones(low = 45, high = 120)
/**
 * Three sample doses used by the medication cases. Only the first carries a TAKEN status and the
 * other two carry null, so "meds" shows a mix. "meds_done" builds a new list with copy, which sets
 * every status to TAKEN and leaves this shared list unchanged for the other cases.
 */
internal val doses = listOf(
    DoseUi("a", "a", "Beloc 50 mg", "1 tablet", "08:00", MedicationLogStatus.TAKEN),
    DoseUi("b", "b", "Coraspin", "1 tablet", "14:00", null),
    DoseUi("c", "c", "Lipitor", "1 tablet", "21:00", null),
)

/** Debug önizleme: intent'teki "name" (varsayılan home) ve "page" (pager için) ekranını çizer. */
class PreviewActivity : ComponentActivity() {
    // savedInstanceState is only passed on to super. A recreated activity reads the same intent
    // again and draws the same preview, with no state of its own to restore.
    override fun onCreate(savedInstanceState: Bundle?) {
        // ComponentActivity requires super.onCreate before any content is set, and setContent
        // below depends on it.
        super.onCreate(savedInstanceState)
        // Both the activity intent and the extra may be absent, and either case falls back to
        // "home". For example, a launch with no extras shows the heart rate 72 NORMAL sample.
        val name = intent?.getStringExtra("name") ?: "home"
        // getIntExtra already returns 0 when the extra is missing, so the elvis fallback covers
        // only a null intent. The value is read for every launch but used only by the "pager"
        // case.
        val page = intent?.getIntExtra("page", 0) ?: 0
        // DisplaySettings is built with its defaults, so every preview uses the same theme
        // settings. name and page are captured once here and never change for this activity
        // instance.
        setContent { WearTheme(DisplaySettings()) { Screen(name, page) } }
    }
}

/**
 * Adı verilen önizleme ekranını örnek verilerle çizer; tanınmayan adda hiçbir şey çizmez.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Screen(s: String, page: Int) {
    // Matching uses exact, case-sensitive strings, so a misspelled name reaches the else branch
    // and shows a blank screen rather than failing. Each branch passes literal arguments and empty
    // lambdas, so buttons, toggles and key presses in a preview do nothing and never change what
    // is shown. The home cases take their status by hand, so a new home case must pick a status
    // consistent with zones. For example, a heart rate of 130 must be paired with HIGH.
    when (s) {
        "home" -> HomeContent(hr = 72, zones = zones, status = HrStatus.NORMAL, lastSync = "1 dk önce", measuring = false, sensorAvailable = true, onSos = {})
        "home_high" -> HomeContent(hr = 128, zones = zones, status = HrStatus.HIGH, lastSync = "Az önce", measuring = false, sensorAvailable = true, onSos = {})
        "home_low" -> HomeContent(hr = 42, zones = zones, status = HrStatus.LOW, lastSync = "2 dk önce", measuring = false, sensorAvailable = true, onSos = {})
        "home_sport" -> HomeContent(hr = 112, zones = zones, status = HrStatus.NORMAL, lastSync = "Az önce", measuring = true, sensorAvailable = true, onSos = {})
        "home_noperm" -> HomeContent(hr = null, zones = zones, status = HrStatus.UNKNOWN, lastSync = "", measuring = false, sensorAvailable = false, onSos = {})
        "k_home" -> HomeContent(hr = 74, zones = zones, status = HrStatus.NORMAL, lastSync = "1 dk önce", measuring = false, sensorAvailable = true,
            orgInfo = "Elif Kaya · Oda 12", onSos = {})
        "k_home_off" -> HomeContent(hr = 74, zones = zones, status = HrStatus.NORMAL, lastSync = "1 dk önce", measuring = false, sensorAvailable = true,
            orgInfo = "Elif Kaya · Oda 12", onSos = {})
        "meds" -> MedsContent(doses = doses, onToggle = {})
        "meds_done" -> MedsContent(doses = doses.map { it.copy(status = MedicationLogStatus.TAKEN) }, onToggle = {})
        "meds_empty" -> MedsContent(doses = emptyList(), onToggle = {})
        "water" -> WaterContent(current = 6, goal = 8, onAdd = {})
        "water_done" -> WaterContent(current = 8, goal = 8, onAdd = {})
        "sos" -> SosContent(phase = SosPhase.IDLE, holdProgress = 0f, remaining = 5, gpsStatus = true)
        "sos_hold" -> SosContent(phase = SosPhase.IDLE, holdProgress = 0.62f, remaining = 5, gpsStatus = true)
        "sos_count" -> SosContent(phase = SosPhase.COUNTDOWN, holdProgress = 0f, remaining = 3, gpsStatus = true)
        "sos_sent" -> SosContent(phase = SosPhase.SENT, holdProgress = 0f, remaining = 0, gpsStatus = true)
        "sos_queued" -> SosContent(phase = SosPhase.SENT, holdProgress = 0f, remaining = 0, gpsStatus = false)
        "k_sos_queued" -> SosContent(phase = SosPhase.SENT, holdProgress = 0f, remaining = 0, gpsStatus = false, queued = true)
        "k_sos_sent" -> SosContent(phase = SosPhase.SENT, holdProgress = 0f, remaining = 0, gpsStatus = true, queued = true)
        "sport" -> SportContent(active = false, onToggle = {})
        "sport_on" -> SportContent(active = true, onToggle = {})
        "settings" -> SettingsContent(mode = BatteryMode.BALANCED, sensorAvailable = true)
        "alarm" -> AlarmContent(type = EventType.HR_HIGH, hr = 148, message = "Nabzın yüksek: 148", onDismiss = {})
        "alarm_low" -> AlarmContent(type = EventType.HR_LOW, hr = 38, message = "Nabzın düşük: 38", onDismiss = {})
        "cheer" -> CheerContent(nurseName = "Elif", onDismiss = {})
        "med_q" -> MedQuestionContent(name = "Coraspin", schedule = "1 tablet", time = "14:00", onTaken = {}, onNotYet = {})
        "pager" -> {
            // The page count is fixed at Pages.COUNT by the lambda. Because the state is remembered,
            // initialPage takes effect only when the state is first created, so a later page value
            // for the same composition does not move the pager.
            val pager = rememberPagerState(initialPage = page) { Pages.COUNT }
            // The pages are previewPageContent's samples, so paging here triggers no side effects.
            MainPager(pagerState = pager, content = previewPageContent)
        }

        // Kurum akışı
        "k_pair" -> PairCodeContent(code = "", onKey = {}, onBack = {}, onReset = {}, onConnect = {})
        "k_pair_part" -> PairCodeContent(code = "4827", onKey = {}, onBack = {}, onReset = {}, onConnect = {})
        "k_pair_full" -> PairCodeContent(code = "482731", onKey = {}, onBack = {}, onReset = {}, onConnect = {})
        "k_err" -> PairErrorContent(error = PairError.INVALID, onRetry = {})
        "k_err_net" -> PairErrorContent(error = PairError.NETWORK, onRetry = {})
        "k_revoked" -> UnpairNoticeContent(reason = UnpairReason.REVOKED, onContinue = {})
        "k_settings" -> OrgSettingsContent(info = OrgInfo("Huzur Evi", "r", "Elif Kaya", "12", "1"), 50, 115, 0, onUnpair = {})
        "k_settings_off" -> OrgSettingsContent(info = OrgInfo("Huzur Evi", "r", "Elif Kaya", "12", "1"), 50, 115, 7, onUnpair = {})
        "k_mode" -> ModeChoiceContent(onPersonal = {}, onOrganization = {})
        "k_wait" -> OrgWaitingContent("Huzur Evi") {}
        "k_susp" -> OrgSuspendedContent("Huzur Evi")

        "k_busy" -> BusyContent(message = "Bağlanıyor…")

        // İzin ekranları
        "perm1" -> PermissionScreen(step = PermissionStep.BASIC, onRequest = {}, onSkip = {})
        "perm2" -> PermissionScreen(step = PermissionStep.BACKGROUND_SENSORS, onRequest = {}, onSkip = {})
        "perm3" -> PermissionScreen(step = PermissionStep.BACKGROUND_LOCATION, onRequest = {}, onSkip = {})

        else -> {}
    }
}
