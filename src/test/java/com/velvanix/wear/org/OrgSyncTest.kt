/*
 * Robolectric tests of OrgSync against a local OrgApiStandIn, with no UI. pair pairs the watch as
 * resident r1 and returns its device id. offline queues one water glass while the API address
 * points somewhere unreachable, runs a server-side change, then restores the address. Single ticks
 * are then run directly, and the tests check the etag, the outbox, the state and reason after 401
 * replies, the token, and leaving org mode.
 */
package com.velvanix.wear.org

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.WaterGoalDto
import com.velvanix.stubs.OrgApiStandIn
import com.velvanix.wear.TestProcess
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.water.WaterLogger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrgSyncTest {
    @get:Rule val process = TestProcess()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val api = OrgApiStandIn()
    private val base = api.start()

    @After fun stop() = api.stop()

    private fun pair(): String {
        OrgPrefs.setApiBase(base)
        OrgSync.chooseOrg(app)
        // pair returns null on success.
        assertNull(runBlocking { OrgSync.pair(app, api.issueCode("r1")) })
        return OrgPrefs.deviceId()!!
    }

    private fun tick() = runBlocking { OrgSync.tick(app) }

    // The API cannot be reached while [block] runs, so a glass logged then stays in the outbox.
    private fun offline(block: () -> Unit) {
        OrgPrefs.setApiBase("http://127.0.0.1:9/")
        WaterLogger.addGlass(app)
        // The glass reaches the outbox asynchronously, so the test waits until exactly one item is
        // queued.
        TestProcess.waitFor { Outbox.size() == 1 }
        block()
        // The real address is restored so the next tick reaches the server.
        OrgPrefs.setApiBase(base)
    }

    private fun waterPosts() = api.posted("api/me/water-logs").size

    @Test
    fun configKeepsItsEtagAndQueuedPayloadsGoOutAfterTheNextTick() {
        api.addResident(ResidentSummaryDto("r1", "Ayşe"), rules = HrRulesDto(highBpm = 110))
        pair()
        val etag = OrgPrefs.etag()
        // The stored etag is the config version in quotes.
        assertEquals("\"${api.config("r1").version}\"", etag)
        // The tick after going offline finds the config unchanged, so the etag stays the same. It
        // still posts the queued glass exactly once and empties the outbox.
        offline {}
        tick()
        assertEquals(etag, OrgPrefs.etag())
        assertEquals(110, WearPrefs.rules.value.highBpm)
        assertEquals(1, waterPosts())
        assertEquals(0, Outbox.size())
        // Once the server edits the config, the next tick fetches it and applies the new goal of
        // 10.
        api.editConfig("r1") { it.copy(waterGoal = WaterGoalDto(10)) }
        tick()
        assertEquals(10, WearPrefs.waterGoal.value.glassesPerDay)
    }

    @Test
    fun authRepliesAndReassignmentsMoveTheDeviceBetweenStates() {
        api.addResident(ResidentSummaryDto("r1", "Ayşe"))
        api.addResident(ResidentSummaryDto("r2", "Mehmet"))
        val dev = pair()
        val token = OrgPrefs.token()
        // When the device is unassigned while a glass is queued, the tick moves it to UNASSIGNED
        // and clears the outbox, but keeps the token.
        offline { api.unassign(dev) }
        tick()
        assertEquals(OrgState.UNASSIGNED, OrgPrefs.state.value)
        assertEquals(0, Outbox.size())
        assertEquals(token, OrgPrefs.token())
        api.assign(dev, "r1")
        tick()
        assertEquals(OrgState.ACTIVE, OrgPrefs.state.value)
        // When the device is suspended, the token and the queued glass are both kept.
        offline { api.suspend(dev) }
        tick()
        assertEquals(OrgState.SUSPENDED, OrgPrefs.state.value)
        assertEquals(1, Outbox.size())
        // Reassigning to another resident empties the outbox without posting the glass that was
        // queued earlier.
        api.assign(dev, "r2")
        tick()
        assertEquals("r2", OrgPrefs.info.value.residentId)
        assertEquals(0, Outbox.size())
        assertEquals(0, waterPosts())
        // Revocation leaves the device unpaired with reason REVOKED and drops the token. After
        // pairing again, a server reset gives reason INVALID.
        api.revoke(dev)
        tick()
        assertEquals(OrgState.NOT_PAIRED, OrgPrefs.state.value)
        assertEquals(UnpairReason.REVOKED, OrgPrefs.unpairReason.value)
        assertNull(OrgPrefs.token())
        pair()
        api.reset()
        tick()
        assertEquals(UnpairReason.INVALID, OrgPrefs.unpairReason.value)
    }

    @Test
    fun leavingDropsThePairingAndChoosingTheOrgAgainStartsUnpaired() {
        api.addResident(ResidentSummaryDto("r1", "Ayşe"))
        pair()
        offline {}
        // Leaving while a glass is queued returns the app to personal mode, drops the token and
        // empties the outbox. Choosing the org again starts unpaired.
        OrgSync.leaveOrg(app)
        assertEquals(AppMode.PERSONAL, OrgPrefs.mode.value)
        assertNull(OrgPrefs.token())
        assertEquals(0, Outbox.size())
        OrgSync.chooseOrg(app)
        assertEquals(AppMode.ORG, OrgPrefs.mode.value)
        assertEquals(OrgState.NOT_PAIRED, OrgPrefs.state.value)
    }
}
