package com.velvanix.wear

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.velvanix.stubs.HostApplication
import com.velvanix.stubs.PhoneStandIn
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The phone is on before the app starts, as when the watch boots next to it. */
class PhoneNearbyApp : HostApplication() {
    override fun onCreate() {
        // This must run before super.onCreate, otherwise the start-up phone lookup would already
        // have found no phone.
        PhoneStandIn.reachable = true
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val process = TestProcess()
    private val app get() = ApplicationProvider.getApplicationContext<NabizWearApp>()

    @Test
    fun startCreatesChannelsSchedulesStatusAndLeavesTheModeOpenWithoutAPhone() {
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        assertEquals(setOf("monitor", "alarm", "med", "water", "cheer"), channels.toSet())
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("velvanix_status").get().size)
        // Waiting until no AppScope child is active makes the UNSET check follow the finished
        // start-up lookup rather than race it.
        TestProcess.waitFor { AppScope.coroutineContext[Job]!!.children.none { it.isActive } }
        assertEquals(AppMode.UNSET, OrgPrefs.mode.value)
    }

    @Test
    @Config(application = PhoneNearbyApp::class)
    fun aReachablePhoneMakesTheAppPersonal() {
        // The mode changes asynchronously after start, so the test polls until PERSONAL appears
        // instead of asserting once.
        TestProcess.waitFor { OrgPrefs.mode.value == AppMode.PERSONAL }
    }
}
