/*
 * Maps a page index to that page's screen composable, filled with fixed sample values and empty
 * callbacks, so every page can be drawn for preview without live sensor, sync or SOS state.
 */
package com.velvanix.wear.debug

import androidx.compose.runtime.Composable
import com.velvanix.shared.BatteryMode
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.ui.HomeContent
import com.velvanix.wear.ui.MedsContent
import com.velvanix.wear.ui.Pages
import com.velvanix.wear.ui.SettingsContent
import com.velvanix.wear.ui.SosContent
import com.velvanix.wear.ui.SosPhase
import com.velvanix.wear.ui.SportContent
import com.velvanix.wear.ui.WaterContent

/**
 * Any index that matches none of the listed Pages constants falls through to the settings screen
 * instead of failing.
 */
internal val previewPageContent: @Composable (Int) -> Unit = { page: Int ->
    when (page) {
        Pages.HOME -> HomeContent(
            hr = 72,
            zones = zones,
            status = HrStatus.NORMAL,
            lastSync = "1 dk önce",
            measuring = false,
            sensorAvailable = true,
            online = true,
            onSos = {}
        )
        Pages.MEDS -> MedsContent(
            doses = doses,
            onToggle = {}
        )
        Pages.WATER -> WaterContent(
            current = 6,
            goal = 8,
            onAdd = {}
        )
        // SOS is shown in its idle phase with zero hold progress, so no active hold state appears.
        Pages.SOS -> SosContent(
            phase = SosPhase.IDLE,
            holdProgress = 0.0f,
            remaining = 5,
            gpsStatus = true
        )
        Pages.SPORT -> SportContent(
            active = false,
            onToggle = {}
        )
        else -> SettingsContent(
            mode = BatteryMode.BALANCED,
            sensorAvailable = true
        )
    }
}
