/*
 * Robolectric tests that drive the watch app through its phone link and check what each phone
 * message changes on the watch. PhoneStandIn plays the phone: it sends cheers, config changes,
 * held config and locate requests, and records what the watch sends back. Each test checks the
 * visible result: a notification and the cheer screen, heart-rate status, the water goal and its
 * alarm, app locale, tile refresh, the outbox flush or the location reply. ConfiguredWatchApp
 * seeds storage before the app's own startup runs. The TestProcess rule resets process-wide
 * objects after every test.
 */
package com.velvanix.wear

import android.Manifest
import android.app.AlarmManager
import android.app.LocaleManager
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.wear.tiles.TileService
import com.velvanix.shared.LocationDto
import com.velvanix.shared.nabizJson
import com.velvanix.stubs.HostApplication
import com.velvanix.stubs.PhoneStandIn
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.tile.NabizTileService
import com.velvanix.wear.ui.CheerActivity
import com.velvanix.wear.water.WaterReminderReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A watch its phone set up before: it restarts with its rules stored and an uplink still queued. */
class ConfiguredWatchApp : HostApplication() {
    /**
     * The order matters: storage is seeded before super.onCreate, so the app's startup finds
     * stored rules, one queued uplink and a reachable phone holding a water config.
     */
    override fun onCreate() {
        WearPrefs.init(this)
        // Any stored rules count as set up by the phone, so the startup test expects the app to
        // stay in personal mode.
        WearPrefs.setRulesJson("{}")
        Outbox.init(this)
        // This single /event is the only send the startup test allows, and the outbox must be
        // empty afterwards.
        Outbox.add("/event", "{}")
        // The startup test waits for 12 glasses a day, which shows that the held config was
        // adopted.
        PhoneStandIn.hold("/config/water", """{"glassesPerDay":12}""")
        PhoneStandIn.reachable = true
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
class PhoneLinkJobsTest {
    @get:Rule val process = TestProcess()
    /**
     * The rule is empty because each test builds its activities itself from the intents the app
     * started.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<NabizWearApp>()

    @Test
    fun cheerFromThePhoneOpensTheCheerScreen() {
        // Granted first because the test requires exactly one posted cheer notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        PhoneStandIn.cheer("Ayşe")
        // single fails both when no cheer notification is posted and when more than one is.
        val shown = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.single { it.id == Notifications.ID_CHEER }
        assertEquals(app.getString(R.string.cheer_text, "Ayşe"), shown.notification.extras.getString(Notification.EXTRA_TITLE))
        // The cheer also starts CheerActivity, and the test builds the activity from that same
        // intent so the screen gets the sender's extras.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CheerActivity::class.java.name, started.component?.className)
        val first = Robolectric.buildActivity(CheerActivity::class.java, started).setup()
        compose.onNodeWithText("Ayşe", substring = true).assertExists()

        // A second cheer while the screen is open reaches it as the manifest's launch mode says.
        PhoneStandIn.cheer("Zeynep")
        val again = shadowOf(app).nextStartedActivity
        // Branches on the declared launch mode: single-top delivers the second cheer to the open
        // instance, and any other mode gets a new instance. The assertions then hold whichever
        // mode the manifest sets.
        val top = if (app.packageManager.getActivityInfo(again.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            first.newIntent(again)
        } else {
            Robolectric.buildActivity(CheerActivity::class.java, again).setup()
        }
        compose.onNodeWithText("Zeynep", substring = true).assertExists()
        // The topmost cheer screen must have finished itself within 6 s of compose time.
        compose.mainClock.advanceTimeBy(6_000)
        assertTrue(top.get().isFinishing)
    }

    @Test
    fun phoneConfigIsAppliedWithItsDependentsButIgnoredInOrgMode() {
        // Under the starting rules 125 bpm is HIGH. Once the phone raises highBpm to 130, the same
        // 125 bpm becomes NORMAL.
        HrPipeline.onSample(app, 125, System.currentTimeMillis())
        assertEquals(HrStatus.HIGH, HrPipeline.status.value)
        PhoneStandIn.changeConfig("/config/rules", """{"highBpm":130,"nightEnabled":false}""")
        PhoneStandIn.changeConfig("/config/water", """{"glassesPerDay":10}""")
        PhoneStandIn.changeConfig("/config/display", """{"locale":"en"}""")
        HrPipeline.onSample(app, 125, System.currentTimeMillis())
        assertEquals(HrStatus.NORMAL, HrPipeline.status.value)
        assertEquals(10, WearPrefs.waterGoal.value.glassesPerDay)
        // The changed water goal must book exactly one alarm, and its PendingIntent must target
        // WaterReminderReceiver.
        val booked = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(WaterReminderReceiver::class.java.name, shadowOf(booked.operation).savedIntent.component?.className)
        assertEquals("en", app.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        assertTrue(NabizTileService::class.java in TileService.UPDATE_REQUESTS)

        // In org mode, phone rules are ignored: highBpm stays at the 130 set above instead of 140.
        OrgPrefs.setMode(AppMode.ORG)
        PhoneStandIn.changeConfig("/config/rules", """{"highBpm":140}""")
        assertEquals(130, WearPrefs.rules.value.highBpm)
    }

    @Test
    @Config(application = ConfiguredWatchApp::class)
    fun personalStartAdoptsTheHeldConfigAndFlushesTheOutbox() {
        // Startup work runs in the background, so the main looper is pumped until the goal is
        // adopted and the outbox is empty.
        TestProcess.waitFor { WearPrefs.waterGoal.value.glassesPerDay == 12 && Outbox.size() == 0 }
        assertEquals(AppMode.PERSONAL, OrgPrefs.mode.value)
        // Only the one queued path may go out, which means the outbox was flushed once with
        // nothing added.
        assertEquals(listOf("/event"), PhoneStandIn.sent.map { it.first })
    }

    @Test
    fun locateRequestAnswersWithAFreshFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PhoneStandIn.reachable = true
        // The fix gets the current wall time and elapsed-realtime so it counts as recent when the
        // locate request asks for it.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.01
            longitude = 28.97
            accuracy = 8f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        PhoneStandIn.locate("req-7")
        // awaitSent returns the payload sent on /location. It is decoded with the shared nabizJson
        // and checked against the request id and the simulated values.
        val fix = nabizJson.decodeFromString(LocationDto.serializer(), PhoneStandIn.awaitSent("/location")!!)
        assertEquals(listOf("req-7", 41.01, 28.97, 8f), listOf(fix.requestId, fix.lat, fix.lng, fix.accuracyM))
    }
}
