/*
 * Robolectric UI tests that open MainActivity (and, in one test, PreviewActivity) and drive the
 * Compose screens by their Turkish texts and content descriptions. `open` sets the app mode and,
 * optionally, the sensor permissions before the activity is built, and `screenIntent` selects the
 * starting pager page. PhoneStandIn plays the phone: its `reachable` flag decides whether messages
 * go to it or stay in the Outbox, and its `sent` list and `awaitSent` show what was delivered.
 * Several flows move the activity through pause/resume or newIntent to make it re-read that state.
 */
package com.velvanix.wear.ui

import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.velvanix.shared.MedicationLogDto
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.shared.WaterLogDto
import com.velvanix.shared.nabizJson
import com.velvanix.stubs.PhoneStandIn
import com.velvanix.wear.NabizWearApp
import com.velvanix.wear.TestProcess
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.debug.PreviewActivity
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgState
import com.velvanix.wear.org.OrgSummaryDto
import com.velvanix.wear.org.PairResponse
import com.velvanix.wear.org.ResidentSummaryDto
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    @get:Rule val process = TestProcess()
    /**
     * This is an empty compose rule because Robolectric builds each activity itself. The rule only
     * finds and drives the composed nodes.
     */
    @get:Rule val ui = createEmptyComposeRule()
    /**
     * This is a getter, so each use reads the current test application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<NabizWearApp>()

    /** MainActivity as the launcher opens it, in [mode], with the heart-rate permissions granted unless told not to. */
    private fun open(screen: String? = null, mode: AppMode = AppMode.PERSONAL, sensors: Boolean = true): ActivityController<MainActivity> {
        // The mode is set before the activity is built, so the first composition already sees it.
        OrgPrefs.setMode(mode)
        // Granting both heart-rate permissions up front skips the permission wizard.
        if (sensors) shadowOf(app).grantPermissions(SensorPerms.heartRate, SensorPerms.background)
        // setup() runs the activity through create, start and resume, so the UI is composed on
        // return.
        return Robolectric.buildActivity(MainActivity::class.java, screenIntent(screen)).setup()
    }

    private fun screenIntent(screen: String?) = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SCREEN, screen)
    private fun text(t: String) = ui.onNodeWithText(t)
    /**
     * Each left swipe moves the pager forward one page.
     */
    private fun swipe(times: Int) = repeat(times) { ui.onRoot().performTouchInput { swipeLeft() } }
    /**
     * This waits up to 15 s for text that appears asynchronously. Matching is exact, so "Bağlı"
     * does not match "Bağlı değil".
     */
    private fun shown(t: String) = ui.waitUntil(15_000) { ui.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    /** An item of the page's list, scrolled into view. */
    private fun item(t: String): SemanticsNodeInteraction {
        // The last scrollable node is taken as the current page's list and is scrolled until the
        // wanted text is composed.
        ui.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(t))
        return text(t)
    }

    @Test
    fun freshAppAsksForAModeAndFollowsTheChoice() {
        open(mode = AppMode.UNSET)
        text("Kullanım şekli").assertIsDisplayed()
        text("Kurum").performClick()
        text("Kuruma bağlan").assertIsDisplayed()
        assertEquals(AppMode.ORG, OrgPrefs.mode.value)

        // Resetting the mode to UNSET brings the chooser back without reopening the activity.
        OrgPrefs.setMode(AppMode.UNSET)
        text("Kişisel").performClick()
        assertEquals(AppMode.PERSONAL, OrgPrefs.mode.value)
        text("Ölçülüyor").assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
    fun permissionWizardRequestsSkipsAndComesBackOnDemand() {
        val main = open(sensors = false)
        text("Temel izinler").assertIsDisplayed()
        text("Şimdi değil").performClick()
        text("Nabız için sensör izni gerekli").assertIsDisplayed()
        // The home page's button brings back the step skipped above.
        text("İzin ver").performClick()
        text("Temel izinler").assertIsDisplayed()
        text("İzin ver").performClick()
        // This reads the permission request the activity made, so its order and contents can be
        // checked.
        val req = shadowOf(main.get()).lastRequestedPermission
        assertEquals(
            listOf(SensorPerms.heartRate, "android.permission.ACTIVITY_RECOGNITION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS"),
            req.requestedPermissions.toList(),
        )
        // Only two of the five permissions are granted, which gives a partial result.
        shadowOf(app).grantPermissions(SensorPerms.heartRate, "android.permission.ACCESS_FINE_LOCATION")
        // The results are built from checkSelfPermission, so they match exactly what was granted
        // above.
        main.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
            req.requestedPermissions.map { main.get().checkSelfPermission(it) }.toIntArray())
        text("Arka planda nabız").assertIsDisplayed()
        // Skipped from the bottom of its list, the next step still opens at its top.
        ui.onRoot().performTouchInput { swipeUp() }
        text("Şimdi değil").performClick()
        // The counter shows that the skipped background step still counts as a step.
        text("Adım 3/3").assertIsDisplayed()
        text("Arka planda konum").assertIsDisplayed()
        item("Şimdi değil").performClick()
        text("Ölçülüyor").assertIsDisplayed()
        text("Nabız için sensör izni gerekli").assertDoesNotExist()

        // After recreation the home page shows at once, so the wizard is not started again.
        main.recreate()
        text("Ölçülüyor").assertIsDisplayed()
    }

    @Test
    fun homeShowsTheLatestHeartRateAndItsStatus() {
        val main = open()
        // The sample is stamped with the current time, which gives the "Az önce" recency label.
        HrPipeline.onSample(app, 72, System.currentTimeMillis())
        ui.onNodeWithContentDescription("Nabız 72 bpm").assertIsDisplayed()
        text("Normal").assertIsDisplayed()
        text("Az önce").assertIsDisplayed()
        // No phone: the offline cue, until the phone is reachable again.
        item("Çevrimdışı").assertIsDisplayed()
        ui.onNodeWithContentDescription("Bağlantı yok").assertIsDisplayed()
        PhoneStandIn.reachable = true
        // pause/resume makes the screen check phone reachability again.
        main.pause().resume()
        ui.waitUntil(15_000) { ui.onAllNodesWithText("Çevrimdışı").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun tappingADueDoseMarksItTakenOnce() {
        PhoneStandIn.reachable = true
        // A single medication has one 08:00 dose, so the counter starts at 0/1.
        WearPrefs.setMedicationsJson("""[{"id":"m1","name":"Coraspin","dose":"1 tablet","times":["08:00"]}]""")
        open(MainActivity.SCREEN_MEDS)
        text("0/1 alındı").assertIsDisplayed()
        text("Coraspin").performClick()
        text("1/1 alındı").assertIsDisplayed()
        // awaitSent returns the JSON sent on "/med-log", and `!!` fails the test if nothing
        // arrived.
        val log = nabizJson.decodeFromString(MedicationLogDto.serializer(), PhoneStandIn.awaitSent("/med-log")!!)
        assertEquals(listOf("m1", "08:00"), listOf(log.medicationId, log.scheduledTime))
        assertEquals(MedicationLogStatus.TAKEN, log.status)

        text("Coraspin").performClick()
        // The 300 ms sleep gives a second send time to happen before the count is checked.
        Thread.sleep(300)
        assertEquals(1, PhoneStandIn.sent.count { it.first == "/med-log" })
    }

    @Test
    fun addingAGlassCountsAndLogsIt() {
        PhoneStandIn.reachable = true
        open(MainActivity.SCREEN_WATER)
        text("0 / 8 bardak").assertIsDisplayed()
        text("+1 bardak").performClick()
        text("1 / 8 bardak").assertIsDisplayed()
        assertEquals(1, nabizJson.decodeFromString(WaterLogDto.serializer(), PhoneStandIn.awaitSent("/water-log")!!).glasses)
    }

    private fun holdSos(ms: Long = 3_100) {
        // With autoAdvance off, only the test moves the clock during the hold and the countdown.
        ui.mainClock.autoAdvance = false
        ui.onNodeWithContentDescription("Acil yardım çağır").performTouchInput { longClick(durationMillis = ms) }
    }

    // The screen hears the result on the test clock's next frames; each frame is 16 ms, far inside the 8 s wait.
    private fun afterSend(t: String) =
        ui.waitUntil(5_000) { ui.mainClock.advanceTimeByFrame(); ui.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun sosHeldCountsDownAndCallsThePhoneUnlessCancelled() {
        PhoneStandIn.reachable = true
        open(MainActivity.SCREEN_SOS)
        // A 1.5 s hold is shorter than the required 3 s, so the screen returns to its prompt.
        holdSos(1_500)
        ui.mainClock.advanceTimeBy(3_000)
        text("3 saniye basılı tut").assertIsDisplayed()
        holdSos()
        ui.mainClock.advanceTimeBy(2_000)
        text("Yardım çağrılıyor").assertIsDisplayed()
        text("Vazgeç").performClick()
        // The clock is moved well past the countdown to show that a cancelled call never sends.
        ui.mainClock.advanceTimeBy(6_000)
        text("3 saniye basılı tut").assertIsDisplayed()
        assertTrue(PhoneStandIn.sent.none { it.first == "/event" })

        holdSos()
        // 5.5 s after the hold the countdown has ended. The send then happens off the test clock,
        // hence the real-time wait.
        ui.mainClock.advanceTimeBy(5_500)
        TestProcess.waitFor { PhoneStandIn.sent.any { it.first == "/event" } }
        afterSend("Yakınlarına haber verildi")
        text("Yardım çağrıldı").assertIsDisplayed()
        assertTrue(PhoneStandIn.sent.single { it.first == "/event" }.second.contains("\"type\":\"SOS\""))
    }

    @Test
    fun sosWithoutAPhoneIsKeptInTheOutbox() {
        // The phone is left unreachable, so the SOS event must end up in the Outbox.
        open(MainActivity.SCREEN_SOS)
        holdSos()
        ui.mainClock.advanceTimeBy(5_500)
        TestProcess.waitFor { Outbox.snapshot().any { it.path == "/event" } }
        afterSend("Telefon bağlanınca gönderilecek")
        assertTrue(Outbox.snapshot().single { it.path == "/event" }.json.contains("\"type\":\"SOS\""))
    }

    @Test
    fun sportModeStartsAndEndsAnExercise() {
        PhoneStandIn.reachable = true
        open(MainActivity.SCREEN_SOS)
        // One swipe from the SOS page reaches the sport page.
        swipe(1)
        text("Sporu başlat").performClick()
        text("Açık").assertIsDisplayed()
        assertTrue(WearPrefs.exerciseMode.value)
        assertTrue(PhoneStandIn.awaitSent("/event")!!.contains("\"type\":\"EXERCISE_START\""))
        text("Sporu bitir").performClick()
        TestProcess.waitFor { PhoneStandIn.sent.any { it.second.contains("\"type\":\"EXERCISE_END\"") } }
        assertFalse(WearPrefs.exerciseMode.value)
    }

    @Test
    fun personalSettingsShowTheLinkAndSwitchToAnOrganisation() {
        // The stored rules show up as the range "50–110 bpm".
        WearPrefs.setRulesJson("""{"lowBpm":50,"highBpm":110}""")
        // Two queued entries make the settings page show "2 kayıt".
        Outbox.add("/event", "{}")
        Outbox.add("/water-log", "{}")
        val main = open(MainActivity.SCREEN_SOS)
        swipe(2)
        item("Bağlı değil").assertIsDisplayed()
        item("50–110 bpm").assertIsDisplayed()
        item("2 kayıt").assertIsDisplayed()
        PhoneStandIn.reachable = true
        main.pause().resume()
        // Once the phone is reachable and the activity resumes, the status changes to "Bağlı".
        shown("Bağlı")

        item("Kurum moduna geç").performClick()
        text("Kurum moduna geç?").assertIsDisplayed()
        text("Geç").performClick()
        assertEquals(AppMode.ORG, OrgPrefs.mode.value)
        text("Kuruma bağlan").assertIsDisplayed()
    }

    @Test
    fun orgSettingsShowTheResidentAndLeaveTheOrganisation() {
        // A saved pairing supplies the organisation and resident names shown on the organisation
        // settings page.
        OrgPrefs.savePairing(PairResponse("tok", "dev1", OrgSummaryDto("o1", "Huzur Evi", "care"),
            ResidentSummaryDto("r1", "Elif Kaya", "12"), "Europe/Istanbul", "tr"))
        open(MainActivity.SCREEN_SOS, AppMode.ORG)
        swipe(2)
        item("Huzur Evi").assertIsDisplayed()
        item("Elif Kaya · Oda 12").assertIsDisplayed()
        item("Kurumdan ayrıl").performClick()
        text("Kurumdan ayrıl?").assertIsDisplayed()
        text("Ayrıl").performClick()
        assertEquals(AppMode.PERSONAL, OrgPrefs.mode.value)
        // Leaving the organisation also clears the pairing state.
        assertEquals(OrgState.NOT_PAIRED, OrgPrefs.state.value)
    }

    @Test
    fun aScreenExtraMovesThePagerEachTimeButAnUnknownOneDoesNot() {
        val main = open()
        // Each new intent with a known screen moves the pager, even after the user has swiped away
        // from that page.
        main.newIntent(screenIntent(MainActivity.SCREEN_MEDS))
        text("İlaçlar").assertIsDisplayed()
        swipe(1)
        text("Su").assertIsDisplayed()
        main.newIntent(screenIntent(MainActivity.SCREEN_MEDS))
        text("İlaçlar").assertIsDisplayed()
        // An unknown screen value leaves the pager where it is.
        main.newIntent(screenIntent("weather"))
        text("İlaçlar").assertIsDisplayed()
    }

    @Test
    fun everyPreviewRenders() {
        // Preview names are read from the `"name" ->` branches of PreviewActivity's source. The
        // path is relative, so this depends on the working directory.
        val names = Regex("""^\s+"(\w+)" ->""", RegexOption.MULTILINE)
            .findAll(File("src/main/java/com/velvanix/wear/debug/PreviewActivity.kt").readText()).map { it.groupValues[1] }.toList()
        // This guards against the pattern silently matching nothing.
        assertTrue(names.size > 40)
        // Only these previews get a text check. The others must simply render without failing.
        val known = mapOf("home_noperm" to "Nabız için sensör izni gerekli", "k_settings" to "Huzur Evi",
            "pager" to "6 / 8 bardak", "k_sos_queued" to "Ağ gelince gönderilecek", "perm3" to "Arka planda konum")
        fun render(name: String, page: Int, shown: String?) {
            val preview = Robolectric.buildActivity(PreviewActivity::class.java,
                Intent(app, PreviewActivity::class.java).putExtra("name", name).putExtra("page", page)).setup()
            ui.waitForIdle()
            shown?.let { text(it).assertIsDisplayed() }
            // Each preview activity is torn down before the next one is built.
            preview.pause().stop().destroy()
        }
        for (name in names) render(name, 2, known[name])
        // The pager's home and meds pages draw the shared zones and doses.
        render("pager", 0, "1 dk önce")
        render("pager", 1, "Coraspin")
    }
}
