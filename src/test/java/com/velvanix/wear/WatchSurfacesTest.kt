/*
 * Robolectric tests of the tile and the heart-rate complication, called directly as services. The
 * tile's layout tree is flattened by all(), then searched for the bpm and status texts, the SOS
 * launch action and the image resources. A second tile request carries a clicked id to log water.
 * The complication is asked for several types: the text shows the raw last bpm, the gauge is
 * clamped, and an unsupported type returns null.
 */
package com.velvanix.wear

import androidx.test.core.app.ApplicationProvider
import androidx.wear.protolayout.ActionBuilders.AndroidStringExtra
import androidx.wear.protolayout.ActionBuilders.LaunchAction
import androidx.wear.protolayout.LayoutElementBuilders.Box
import androidx.wear.protolayout.LayoutElementBuilders.Column
import androidx.wear.protolayout.LayoutElementBuilders.LayoutElement
import androidx.wear.protolayout.LayoutElementBuilders.Row
import androidx.wear.protolayout.LayoutElementBuilders.Text
import androidx.wear.protolayout.StateBuilders.State
import androidx.wear.tiles.RequestBuilders.ResourcesRequest
import androidx.wear.tiles.RequestBuilders.TileRequest
import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import androidx.wear.watchface.complications.datasource.ComplicationRequest
import com.velvanix.stubs.PhoneStandIn
import com.velvanix.wear.complication.HrComplicationService
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.tile.NabizTileService
import com.velvanix.wear.ui.MainActivity
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchSurfacesTest {
    @get:Rule val process = TestProcess()
    private val app get() = ApplicationProvider.getApplicationContext<NabizWearApp>()

    /**
     * Pre-order flattening of the layout. Only Box, Column and Row are descended into, so children
     * of any other container stay hidden from the searches below.
     */
    private fun all(e: LayoutElement): List<LayoutElement> = listOf(e) + when (e) {
        is Box -> e.contents
        is Column -> e.contents
        is Row -> e.contents
        else -> emptyList()
    }.flatMap(::all)

    @Test
    fun tileShowsTheHeartRateOpensSosAndLogsWater() {
        PhoneStandIn.reachable = true
        // 95 bpm is expected to show with the normal status text.
        WearPrefs.setLastBpm(95, System.currentTimeMillis())
        val tile = Robolectric.buildService(NabizTileService::class.java).create().get()
        val layout = tile.onTileRequest(TileRequest.Builder().build()).get().tileTimeline.timelineEntries.single().layout
        val elements = all(layout.root)
        assertTrue(elements.filterIsInstance<Text>().map { it.text }.containsAll(listOf("95", app.getString(R.string.status_normal))))
        // Clickables are read from Box and Column modifiers only.
        val clicks = elements.mapNotNull { ((it as? Box)?.modifiers ?: (it as? Column)?.modifiers)?.clickable }
        val sos = (clicks.single { it.id == "sos" }.onClick as LaunchAction).androidActivity
        assertEquals(MainActivity::class.java.name, sos.className)
        assertEquals("sos", (sos.keyToExtraMapping["screen"] as AndroidStringExtra).value)

        // A tile reports a tap through the next request's last clickable id. water_plus must log
        // one glass and send /water-log to the reachable phone.
        tile.onTileRequest(TileRequest.Builder().setCurrentState(State.Builder().setLastClickableId("water_plus").build()).build()).get()
        assertEquals(1, WearPrefs.waterToday.value)
        assertNotNull(PhoneStandIn.awaitSent("/water-log"))

        val images = tile.onTileResourcesRequest(ResourcesRequest.Builder().build()).get().idToImageMapping
        // Each image id must map to its drawable resource, and there must be no extra entries.
        assertEquals(mapOf("heart" to R.drawable.nb_ic_heart, "water" to R.drawable.nb_ic_water), images.mapValues { it.value.androidResourceByResId.resourceId })
    }

    @Test
    fun complicationShowsTheLastBpmAndClampsItsGauge() = runBlocking {
        val service = Robolectric.buildService(HrComplicationService::class.java).create().get()
        // Arguments are the complication instance id 1, the requested type, and false for
        // immediate-response.
        suspend fun ask(type: ComplicationType) = service.onComplicationRequest(ComplicationRequest(1, type, false))
        WearPrefs.setLastBpm(200, System.currentTimeMillis())
        val short = ask(ComplicationType.SHORT_TEXT) as ShortTextComplicationData
        assertEquals("200", short.text.getTextAt(app.resources, Instant.now()).toString())
        // 200 bpm is shown as text "200", but the ranged gauge clamps it to 180. Likewise, 30 bpm
        // clamps up to 40 below.
        assertEquals(180f, (ask(ComplicationType.RANGED_VALUE) as RangedValueComplicationData).value, 0f)
        WearPrefs.setLastBpm(30, System.currentTimeMillis())
        assertEquals(40f, (ask(ComplicationType.RANGED_VALUE) as RangedValueComplicationData).value, 0f)
        // LONG_TEXT is not served, so the request returns null.
        assertNull(ask(ComplicationType.LONG_TEXT))
    }
}
