/*
 * Compose UI tests of org mode in MainActivity, run against a local OrgApiStandIn server that each
 * test instance starts and stops. orgMode registers a resident, sets the API address and switches
 * the app to org mode. see, tap and enter wait on the semantics tree while the main looper and
 * background work run, because pairing and sync finish asynchronously. The tests cover keypad
 * pairing, server-side unassign, revoke and reset shown as notices, bad codes, and the advanced
 * address screen.
 */
package com.velvanix.wear.org

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.velvanix.shared.WaterGoalDto
import com.velvanix.stubs.OrgApiStandIn
import com.velvanix.wear.TestProcess
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.ui.MainActivity
import com.velvanix.wear.ui.SensorPerms
import java.net.URLEncoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrgFlowTest {
    @get:Rule val process = TestProcess()
    @get:Rule val ui = createAndroidComposeRule<MainActivity>()
    /**
     * The server starts at construction, so base exists before any test body runs.
     */
    private val api = OrgApiStandIn()
    private val base = api.start()

    @After fun stop() = api.stop()

    /**
     * Passing null leaves the app's default address, which the advanced-screen test records.
     */
    private fun orgMode(apiBase: String? = base) {
        // The water goal of 9 is what the pairing test waits for after pairing.
        api.addResident(ResidentSummaryDto("r1", "Ayşe", room = "12"), waterGoal = WaterGoalDto(9))
        OrgPrefs.setApiBase(apiBase)
        OrgSync.chooseOrg(ui.activity)
    }

    private fun see(m: SemanticsMatcher) = TestProcess.waitFor { ui.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    private fun see(text: String) = see(hasText(text))

    /**
     * Waits for the scrollable container, scrolls it until the target is composed, then clicks.
     * Without the scroll, items below the visible part could not be clicked.
     */
    private fun tap(m: SemanticsMatcher) {
        see(hasScrollToNodeAction())
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(m)
        ui.onNode(m).performClick()
    }

    private fun tap(text: String) = tap(hasText(text))

    private fun enter(code: String) {
        // Types each digit on the keypad as a text button, then presses the connect button found
        // by content description.
        code.forEach { tap(it.toString()) }
        tap(hasContentDescription("Bağlan"))
    }

    /**
     * Runs one sync pass now instead of waiting for the polling loop.
     */
    private fun tick() = runBlocking { OrgSync.tick(ui.activity) }

    @Test
    fun keypadPairingShowsTheResidentsPagesAndALostPairingSaysWhy() {
        shadowOf(ui.activity.application).grantPermissions(SensorPerms.heartRate, SensorPerms.background)
        orgMode()
        enter(api.issueCode("r1"))
        see("Ayşe · Oda 12")
        TestProcess.waitFor { WearPrefs.waterGoal.value.glassesPerDay == 9 }
        // Unassign, revoke and reset are each applied on the server, and one tick brings each to
        // the screen as its own notice.
        api.unassign(OrgPrefs.deviceId()!!)
        tick()
        see("Atama bekleniyor")
        api.revoke(OrgPrefs.deviceId()!!)
        tick()
        see("Bu saatin kurum kaydı kaldırıldı.")
        tap("Tamam")
        enter(api.issueCode("r1"))
        see("Ayşe · Oda 12")
        // reset drops every pairing on the server, so the token held by the watch turns invalid.
        // After the notice is dismissed, the connect screen returns.
        api.reset()
        tick()
        see("Eşleme artık geçerli değil.")
        tap("Tamam")
        see("Kuruma bağlan")
    }

    @Test
    fun unknownAndExpiredCodesShowTheirNotices() {
        orgMode()
        // This code was never issued.
        enter("000000")
        see("Kod geçersiz")
        tap("Tamam")
        // A negative lifetime issues a code that has already expired.
        enter(api.issueCode("r1", Duration.ofMillis(-1)))
        see("Kodun süresi doldu")
    }

    @Test
    fun advancedScreenSavesTypedOrQrAddressesAndResetsToTheDefault() {
        orgMode(null)
        val default = OrgPrefs.apiBase()
        tap("Gelişmiş")
        ui.onNode(hasSetTextAction()).performTextReplacement("10.0.0.5:8080")
        tap("Adresi düzenle")
        see("Kuruma bağlan")
        assertEquals("http://10.0.0.5:8080/", OrgPrefs.apiBase())
        tap("Gelişmiş")
        tap("Varsayılana dön")
        assertEquals(default, OrgPrefs.apiBase())
        // A non-HTTP scheme is refused with a notice.
        ui.onNode(hasSetTextAction()).performTextReplacement("ftp://x")
        tap("Adresi düzenle")
        see("Geçersiz adres")
        val code = api.issueCode("r1")
        // A pairing URI carries the code and a URL-encoded API address. The keypad then shows the
        // code's digits separated by spaces, and connecting reaches ACTIVE.
        ui.onNode(hasSetTextAction()).performTextReplacement("velvanix://pair?code=$code&api=${URLEncoder.encode(base, "UTF-8")}")
        tap("Adresi düzenle")
        see(code.toList().joinToString(" "))
        tap(hasContentDescription("Bağlan"))
        TestProcess.waitFor { OrgPrefs.state.value == OrgState.ACTIVE }
    }
}
