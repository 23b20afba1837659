package com.velvanix.wear

import android.os.Looper
import androidx.wear.tiles.TileService
import com.velvanix.stubs.AndroidKeyStoreStandIn
import com.velvanix.stubs.HealthServicesFeed
import com.velvanix.stubs.PhoneStandIn
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgSync
import com.velvanix.wear.surfaces.Surfaces
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric reuses one class loader for many tests, so the app's process-wide objects would carry
 * one test's state into the next. After each test they are put back as a fresh process finds them;
 * the next test's Application then initialises them from its own, empty storage.
 */
class TestProcess : ExternalResource() {
    override fun after() {
        // OrgSync's loop runs on AppScope, so this ends it too. Each child is waited for: one still
        // inside a blocking call (an HTTP post, an OrgSync tick) would otherwise resume after the reset.
        val appJob = AppScope.coroutineContext[Job]!!
        appJob.cancelChildren()
        runBlocking { appJob.children.toList().joinAll() }
        for ((owner, name) in listOf(WearPrefs to "sp", OrgPrefs to "sp", Outbox to "file", OrgPrefs to "tokenCache",
            HrPipeline to "engine")) set(owner, name, null)
        set(Surfaces, "lastRefresh", 0L)
        set(WearPrefs, "lastBpmPersistAt", 0L)
        HrPipeline.drain()
        (field(HrPipeline, "downsampler") as com.velvanix.wear.hr.HrDownsampler).reset()
        flow(HrPipeline, "_status").value = com.velvanix.wear.rules.HrStatus.UNKNOWN
        flow(HrPipeline, "_nearLimitAt").value = 0L
        flow(OrgPrefs, "_online").value = true
        WearPrefs.setPhoneConnected(false)
        OrgSync.nudges.tryReceive()
        PhoneStandIn.reset()
        HealthServicesFeed.reset()
        AndroidKeyStoreStandIn.reset()
        TileService.UPDATE_REQUESTS.clear()
    }

    private fun field(owner: Any, name: String) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun set(owner: Any, name: String, value: Any?) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)

    @Suppress("UNCHECKED_CAST")
    private fun flow(owner: Any, name: String) = field(owner, name) as MutableStateFlow<Any?>

    companion object {
        /** Runs the main looper until [done] holds; background work (AppScope) runs meanwhile. */
        fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
