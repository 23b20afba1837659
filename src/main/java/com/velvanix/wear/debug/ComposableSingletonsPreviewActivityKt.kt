package com.velvanix.wear.debug

import androidx.compose.runtime.Composable
import com.velvanix.shared.BatteryMode
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.ui.HomeContent
import com.velvanix.wear.ui.MedsContent
import com.velvanix.wear.ui.SettingsContent
import com.velvanix.wear.ui.SosContent
import com.velvanix.wear.ui.SosPhase
import com.velvanix.wear.ui.SportContent
import com.velvanix.wear.ui.WaterContent

/**
 * Indices 0 to 4 pick a page; any other value, negatives included, renders the settings page.
 */
internal val previewPageContent: @Composable (Int) -> Unit = { renderMode: Int ->
    when (renderMode) {
        // Every callback is an empty lambda, so taps in these previews do nothing.
        0 -> HomeContent(
            bpm = 72,
            zones = zones,
            hrStatus = HrStatus.NORMAL,
            hrTime = "1 dk önce",
            present = false,
            online = true,
            onOpenLink = {}
        )
        1 -> MedsContent(
            doses = doses,
            onTake = {}
        )
        2 -> WaterContent(
            todayMl = 6,
            avg7Ml = 8,
            onDrink = {}
        )
        // Idle phase with zero progress shows the screen before any countdown starts.
        3 -> SosContent(
            phase = SosPhase.IDLE,
            progress = 0.0f,
            counterValue = 5,
            hasCoordinates = true
        )
        4 -> SportContent(
            running = false,
            onToggle = {}
        )
        else -> SettingsContent(
            mode = BatteryMode.BALANCED,
            keepProcessAlive = true,
            hrIntervalSec = 45,
            hrSpo2IntervalSec = 120,
            wellnessHrLevel = 2,
            onTriggerUpdate = {}
        )
    }
}
