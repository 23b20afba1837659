package com.velvanix.wear

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.velvanix.shared.EventDto
import com.velvanix.shared.EventType
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.HrSampleDto
import com.velvanix.shared.MedicationLogDto
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.shared.StepsDto
import com.velvanix.shared.nabizJson
import com.velvanix.stubs.HealthServicesFeed
import com.velvanix.stubs.OrgApiStandIn
import com.velvanix.stubs.PhoneStandIn
import com.velvanix.wear.alarm.AlarmActivity
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.PendingMessage
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.debug.DebugHrReceiver
import com.velvanix.wear.hr.HeartRateMonitorService
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.meds.MedQuestionActivity
import com.velvanix.wear.meds.MedReminderReceiver
import com.velvanix.wear.meds.MedScheduler
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgSync
import com.velvanix.wear.org.ResidentSummaryDto
import com.velvanix.wear.status.StatusWorker
import com.velvanix.wear.ui.SensorPerms
import com.velvanix.wear.water.WaterReminder
import com.velvanix.wear.water.WaterReminderReceiver
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    @get:Rule val process = TestProcess()
    /**
     * The empty rule launches no activity of its own; each test builds its activities with
     * Robolectric, and the rule then finds their Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<NabizWearApp>()
    private val nm get() = app.getSystemService(NotificationManager::class.java)!!
    /**
     * The shadow exposes scheduledAlarms, which the reminder tests read to see what was booked and
     * to fire it by hand.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Returns null when no active notification has the id, which the tests use to check that a
     * notification was cancelled.
     */
    private fun posted(id: Int): Notification? = nm.activeNotifications.firstOrNull { it.id == id }?.notification
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * The recorded list is filtered under its own lock because messages may be appended from other
     * threads while the test polls. Decoding then happens on the copied list.
     */
    private fun events() = synchronized(PhoneStandIn.sent) { PhoneStandIn.sent.filter { it.first == "/event" } }
        .map { nabizJson.decodeFromString(EventDto.serializer(), it.second) }
    private fun medLogs() = synchronized(PhoneStandIn.sent) { PhoneStandIn.sent.filter { it.first == "/med-log" } }
        .map { nabizJson.decodeFromString(MedicationLogDto.serializer(), it.second) }

    /**
     * A list item that is off screen may not be composed yet, so the test scrolls the one
     * scrollable node to the label before clicking it.
     */
    private fun tap(label: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
        compose.onNodeWithText(label).performClick()
    }

    /**
     * Robolectric does not run started services by itself. This helper takes the intent that start
     * queued, then creates the service and calls onStartCommand on it directly. The sensor
     * permission comes from SensorPerms, so its name follows the SDK level.
     */
    private fun startMonitor(): HeartRateMonitorService {
        shadowOf(app).grantPermissions(SensorPerms.heartRate, Manifest.permission.POST_NOTIFICATIONS)
        HeartRateMonitorService.start(app)
        val started = shadowOf(app).nextStartedService
        return Robolectric.buildService(HeartRateMonitorService::class.java, started).create().startCommand(0, 1).get()
    }

    @Test
    fun sustainedHighHeartRateRaisesTheAlarmAndImOkConfirmsIt() {
        PhoneStandIn.reachable = true
        val monitor = startMonitor()
        assertEquals(app.getString(R.string.ongoing_waiting), shadowOf(monitor).lastForegroundNotification.text())
        // Sample times are offsets from the current elapsed-realtime clock. With highDurationSec
        // of 60, for example, over is 61 and samples land at 0, 30 and 61 s, which spans more than
        // the required duration.
        val boot = Duration.ofMillis(SystemClock.elapsedRealtime())
        val over = HrRulesDto().highDurationSec + 1L
        assertTrue(HealthServicesFeed.deliver(listOf(0L, over / 2, over).map { HealthServicesFeed.Hr(170.0, boot.plusSeconds(it)) }))

        TestProcess.waitFor { events().isNotEmpty() }
        val high = events().single()
        assertEquals(EventType.HR_HIGH to 170, high.type to high.bpm)
        assertTrue(high.clientEventId.isNotBlank())
        // The event time is taken from the last sample, which was stamped over seconds after now.
        // So at lies up to over seconds ahead, and the 30 s slack allows for time spent running
        // the test.
        assertTrue(Duration.between(Instant.now(), Instant.parse(high.at)).seconds in over - 30..over)
        TestProcess.waitFor { posted(Notifications.ID_MONITOR)?.text() == app.getString(R.string.ongoing_bpm, 170) }

        // The alarm notification's full-screen intent is unwrapped and AlarmActivity is built from
        // it directly, as the system would launch it.
        val screen = shadowOf(posted(Notifications.ID_ALARM)!!.fullScreenIntent).savedIntent
        val alarm = Robolectric.buildActivity(AlarmActivity::class.java, screen).setup()
        compose.onNodeWithText(app.getString(R.string.alarm_hr_high, 170)).assertExists()
        tap("İyiyim")
        TestProcess.waitFor { events().size == 2 }
        val ok = events().last()
        // The confirmation event points back to the alarm event through its clientEventId.
        assertEquals(EventType.OK_CONFIRMED to high.clientEventId, ok.type to ok.relatedClientEventId)
        assertNull(posted(Notifications.ID_ALARM))
        assertTrue(alarm.get().isFinishing)
    }

    @Test
    fun medicationReminderAsksOnceAndRecordsTakenOrSnoozed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        PhoneStandIn.reachable = true
        // The start-up phone lookup may adopt personal mode and pull this config on AppScope too; it
        // ends first, so no second booking runs beside the one checked below.
        TestProcess.waitFor { AppScope.coroutineContext[Job]!!.children.all { it.isCompleted } }
        // The config arrives as if pushed by the phone. One medication with two times must yield
        // two alarm bookings.
        PhoneStandIn.changeConfig("/config/medications", """[{"id":"m1","name":"Aspirin","times":["08:00","20:00"]}]""")
        val booked = alarms.scheduledAlarms.map { Instant.ofEpochMilli(it.triggerAtTime) }
        assertEquals(setOf(LocalTime.of(8, 0), LocalTime.of(20, 0)), booked.map { it.atZone(ZoneId.systemDefault()).toLocalTime() }.toSet())
        // Each booking is the next occurrence of its time, so it lies within the coming 24 hours.
        assertTrue(booked.all { Duration.between(Instant.now(), it) in Duration.ZERO..Duration.ofDays(1) })

        fun fire(time: String) {
            // Finds the booking whose PendingIntent carries the given time and hands its intent
            // straight to the receiver, skipping AlarmManager.
            val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra(MedScheduler.EXTRA_TIME) == time }
            MedReminderReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        }
        fun answer(time: String, label: String) {
            // Each dose uses MedScheduler.requestCode for the medication and time as its
            // notification id, so the two doses never share a slot.
            val asked = posted(MedScheduler.requestCode("m1", time))!!
            assertEquals("Aspirin", asked.text())
            val screen = Robolectric.buildActivity(MedQuestionActivity::class.java, shadowOf(asked.fullScreenIntent).savedIntent).setup()
            tap(label)
            assertTrue(screen.get().isFinishing)
            screen.pause().stop().destroy()
            assertNull(posted(MedScheduler.requestCode("m1", time)))
        }

        fire("08:00")
        answer("08:00", "Aldım")
        TestProcess.waitFor { medLogs().isNotEmpty() }
        val taken = medLogs().single()
        assertEquals(listOf("m1", LocalDate.now().toString(), "08:00"), listOf(taken.medicationId, taken.date, taken.scheduledTime))
        // The answer is also kept on the watch, keyed by medication, time and date.
        assertEquals(MedicationLogStatus.TAKEN, WearPrefs.medStatus("m1", "08:00", taken.date))

        fire("20:00")
        answer("20:00", "Henüz değil")
        TestProcess.waitFor { medLogs().size == 2 }
        assertEquals(MedicationLogStatus.SNOOZED to "20:00", medLogs().last().let { it.status to it.scheduledTime })
        // The snooze re-ask is the only booking whose intent has an action, which is how it is
        // told apart from the two daily bookings.
        val reask = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action != null }
        assertEquals("20:00", shadowOf(reask.operation).savedIntent.getStringExtra(MedScheduler.EXTRA_TIME))
        // The 9..10 minute range allows for time that passed between booking the re-ask and this
        // check.
        assertTrue(Duration.between(Instant.now(), Instant.ofEpochMilli(reask.triggerAtTime)).toMinutes() in 9..10)

        // Firing 08:00 again on the same day posts nothing, because that dose is already recorded
        // as taken.
        fire("08:00")
        assertNull(posted(MedScheduler.requestCode("m1", "08:00")))
    }

    @Test
    fun waterReminderNotifiesOnlyBelowAnEnabledGoalAndBooksTheNext() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        WaterReminder.schedule(app)
        fun fire() {
            val alarm = alarms.scheduledAlarms.single()
            // The alarm is cancelled first, like a one-shot alarm that has gone off, so the
            // scheduledAlarms checks count only what the receiver books next.
            app.getSystemService(AlarmManager::class.java)!!.cancel(alarm.operation!!)
            WaterReminderReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        }
        fire()
        // With no goal set yet, the notification counts 0 of 8 glasses.
        assertEquals(app.getString(R.string.water_count, 0, 8), posted(Notifications.ID_WATER)?.text())
        assertEquals(1, alarms.scheduledAlarms.size)

        nm.cancelAll()
        // A goal of 1 glass with one glass logged means the goal is met, so nothing is posted but
        // the next reminder is still booked.
        WearPrefs.setWaterGoalJson("""{"glassesPerDay":1}""")
        WearPrefs.addWaterGlass()
        fire()
        assertNull(posted(Notifications.ID_WATER))
        assertEquals(1, alarms.scheduledAlarms.size)

        // With reminders disabled, nothing is posted and nothing is booked, which ends the
        // reminder chain.
        WearPrefs.setWaterGoalJson("""{"glassesPerDay":5,"reminderEnabled":false}""")
        fire()
        assertNull(posted(Notifications.ID_WATER))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun statusWorkerReportsAndFlushesWhatWaitedForThePhone() = runBlocking {
        // While the phone is unreachable, sendOrQueue returns false and keeps each message in the
        // Outbox.
        assertFalse(Uplink.sendOrQueue(app, "/water-log", """{"n":1}"""))
        assertFalse(Uplink.sendOrQueue(app, "/event", """{"n":2}"""))
        assertEquals(2, Outbox.size())
        PhoneStandIn.reachable = true
        startMonitor()
        HealthServicesFeed.deliver(listOf(HealthServicesFeed.Hr(70.0)), stepsToday = 1234)

        val result = TestListenableWorkerBuilder<StatusWorker>(app).build().doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        val sent = PhoneStandIn.sent.toList()
        // Fresh reports go first, then queued messages. "/event" is expected ahead of "/water-log"
        // even though it was queued second.
        assertEquals(listOf("/watch-status", "/steps", "/hr-batch", "/event", "/water-log"), sent.map { it.first })
        val status = nabizJson.parseToJsonElement(sent[0].second).jsonObject.keys
        assertTrue(status.containsAll(listOf("at", "batteryPct", "isWorn", "isCharging", "model", "appVersion")))
        val steps = nabizJson.decodeFromString(StepsDto.serializer(), sent[1].second)
        assertEquals(LocalDate.now().toString() to 1234, steps.date to steps.steps)
        assertNotNull(steps.lastStepAt)
        assertEquals(listOf(70), nabizJson.decodeFromString(ListSerializer(HrSampleDto.serializer()), sent[2].second).map { it.bpm })
        assertEquals(0, Outbox.size())
    }

    @Test
    fun fullOutboxDropsTheOldestHrBatchAndKeepsEvents() {
        // Builds 2000 entries: m0 is "/event", m1 is "/steps" and m2 to m1999 are "/hr-batch",
        // with timestamps equal to their index. Adding one more batch must drop m2, the oldest
        // batch, so the size stays 2000 and the first ids become m0, m1, m3.
        val full = List(2000) { PendingMessage("m$it", listOf("/event", "/steps").getOrElse(it) { "/hr-batch" }, "[]", it.toLong()) }
        // The full queue is written straight to the file in filesDir that the Outbox reads.
        File(app.filesDir, "outbox.json").writeText(nabizJson.encodeToString(ListSerializer(PendingMessage.serializer()), full))
        Outbox.add("/hr-batch", "[]")
        val ids = Outbox.snapshot().map { it.id }
        assertEquals(2000, ids.size)
        assertEquals(listOf("m0", "m1", "m3"), ids.take(3))
    }

    /** Broadcasts as adb does and waits until the receiver's async work has finished. */
    private fun debugBroadcast(extras: Intent.() -> Unit) {
        val intent = Intent(app, DebugHrReceiver::class.java).apply(extras)
        app.sendBroadcast(intent)
        // Idling the main looper delivers the broadcast, which starts the receiver's asynchronous
        // work.
        shadowOf(Looper.getMainLooper()).idle()
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is DebugHrReceiver }.broadcastReceiver
        // The receiver's pending result completes when its asynchronous work finishes. The get
        // fails with a timeout after 10 seconds.
        Shadow.extract<ShadowBroadcastPendingResult>(shadowOf(receiver).originalPendingResult).future.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun debugReceiverInjectsSamplesAndReports() {
        PhoneStandIn.reachable = true
        debugBroadcast { putExtra("bpm", 88).putExtra("minutes", 1) }
        // toMap keeps the last message for each path.
        val sent = PhoneStandIn.sent.toMap()
        assertNotNull(sent["/watch-status"])
        val batch = nabizJson.decodeFromString(ListSerializer(HrSampleDto.serializer()), sent.getValue("/hr-batch"))
        assertTrue(batch.isNotEmpty() && batch.all { it.bpm == 88 })
    }

    @Test
    fun debugReceiverWithSyncRunsAnOrgTickInstead() {
        val api = OrgApiStandIn()
        try {
            OrgPrefs.setApiBase(api.start())
            api.addResident(ResidentSummaryDto("r1", "Ayşe"))
            OrgSync.chooseOrg(app)
            // The test expects pairing with a freshly issued code to return null.
            assertNull(runBlocking { OrgSync.pair(app, api.issueCode("r1")) })
            // The rule is changed on the server only. The sync extra makes the receiver run an org
            // tick that pulls it into WearPrefs.rules, and since no samples are injected, lastBpm
            // stays null.
            api.editConfig("r1") { it.copy(rules = HrRulesDto(highBpm = 111)) }
            debugBroadcast { putExtra("sync", true) }
            assertEquals(111, WearPrefs.rules.value.highBpm)
            assertNull(WearPrefs.lastBpm.value)
        } finally {
            api.stop()
        }
    }
}
