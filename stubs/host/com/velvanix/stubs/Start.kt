// The README's start: runs the app in its host (Robolectric) with the host stand-ins, for runs only.
package com.velvanix.stubs

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velvanix.shared.MedicationDto
import com.velvanix.shared.WaterGoalDto
import com.velvanix.shared.nabizJson
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgState
import com.velvanix.wear.org.ResidentSummaryDto
import com.velvanix.wear.ui.MainActivity
import java.io.File
import java.net.URLEncoder
import kotlin.system.exitProcess
import kotlinx.serialization.builtins.ListSerializer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * System properties (all optional):
 *   start.mode   personal: a reachable phone stand-in holding a medication list and water goal;
 *                org: the org API stand-in with one resident, paired through the app's own
 *                advanced screen (QR text with its address and a fresh code) and keypad;
 *                empty: a fresh watch with no phone (the mode choice).
 *   start.screen the MainActivity "screen" extra (meds, water, sos).
 *   start.tap    labels (text or content description) to tap in order, comma-separated.
 *   start.shot   where the screenshot goes (PNG).
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(StartRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The phone is on before the watch app starts, as when the watch boots next to it. */
class StartApplication : HostApplication() {
    override fun onCreate() {
        if (System.getProperty("start.mode") == "personal") {
            PhoneStandIn.reachable = true
            PhoneStandIn.hold("/config/medications", nabizJson.encodeToString(ListSerializer(MedicationDto.serializer()), SAMPLE_MEDS))
            PhoneStandIn.hold("/config/water", nabizJson.encodeToString(WaterGoalDto.serializer(), WaterGoalDto(glassesPerDay = 8)))
        }
        super.onCreate()
    }
}

private val SAMPLE_MEDS = listOf(MedicationDto(id = "m1", name = "Coraspin", dose = "1 tablet", times = listOf("09:00", "21:00")))

@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class, qualifiers = "w227dp-h227dp-round-watch-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<HostApplication>()
        // The wearer allowed what the permission steps ask for.
        shadowOf(app).grantPermissions(
            Manifest.permission.BODY_SENSORS, Manifest.permission.BODY_SENSORS_BACKGROUND,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
        val mode = System.getProperty("start.mode").orEmpty()
        val api = if (mode == "org") OrgApiStandIn() else null
        try {
            val base = api?.start()
            api?.addResident(ResidentSummaryDto("r1", "Elif Kaya", room = "12"), medications = SAMPLE_MEDS)
            val intent = Intent(app, MainActivity::class.java)
            System.getProperty("start.screen")?.takeIf { it.isNotBlank() }?.let { intent.putExtra(MainActivity.EXTRA_SCREEN, it) }
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            compose.waitForIdle()
            if (api != null && base != null) {
                tap("Kurum")
                tap("Gelişmiş")
                val code = api.issueCode("r1")
                compose.onNode(hasSetTextAction()).performTextInput(
                    "velvanix://pair?code=$code&api=" + URLEncoder.encode(base, "UTF-8"),
                )
                tap("Adresi düzenle")
                tap("Bağlan")
                compose.waitUntil(10_000) { OrgPrefs.state.value == OrgState.ACTIVE }
                println("Paired with the org API stand-in at $base, code $code")
            }
            System.getProperty("start.tap").orEmpty().split(',').filter { it.isNotBlank() }.forEach { tap(it.trim()) }
            compose.waitForIdle()
            Thread.sleep(500) // lets the uplink (AppScope) deliver what the taps sent
            println("── Ekran ──")
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
            println("── Telefon stand-in'ine gelen ──")
            PhoneStandIn.sent.forEach { (path, json) -> println("$path $json") }
            if (api != null) {
                println("── Kurum API stand-in'ine gelen ──")
                api.posted().forEach { (path, json) -> println("$path $json") }
            }
            val shot = File(System.getProperty("start.shot", "target/start.png"))
            shot.absoluteFile.parentFile.mkdirs()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${shot.absolutePath}")
        } finally {
            api?.stop()
        }
    }

    private fun tap(label: String) {
        val target = hasText(label) or hasContentDescription(label)
        // A list item below the fold is scrolled to first, as the wearer would.
        if (compose.onAllNodes(target).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(target)
        }
        compose.onAllNodes(target).onFirst().performClick()
        compose.waitForIdle()
    }
}
