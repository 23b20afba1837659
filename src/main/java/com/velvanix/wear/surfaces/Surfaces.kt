package com.velvanix.wear.surfaces

import android.content.ComponentName
import android.content.Context

import androidx.wear.tiles.TileService
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester

import com.velvanix.wear.complication.HrComplicationService
import com.velvanix.wear.tile.NabizTileService

/**
 * Asks the system to refresh the app's watch surfaces (Tile + Complication).
 *
 * Requests are throttled to at most one per [MIN_INTERVAL_MS]; pass
 * `force = true` to [refresh] to bypass the throttle.
 */
object Surfaces {

    private const val MIN_INTERVAL_MS = 60_000L

    @Volatile private var lastRefresh = 0L

    fun refresh(context: Context, force: Boolean = false) {
        val now = System.currentTimeMillis()
        // The first call always passes because lastRefresh starts at 0. Calls within 60 000 ms of
        // the last accepted one are dropped unless forced.
        if (!force && now - lastRefresh < MIN_INTERVAL_MS) return
        // The timestamp is taken before either request runs, so a request that throws still counts
        // toward the throttle window.
        lastRefresh = now
        // Only the application context is passed on, so an Activity or Service caller is not held
        // by the updaters.
        val app = context.applicationContext

        // Update failures are ignored; the surfaces refresh on their own schedule anyway.
        try {
            TileService.getUpdater(app).requestUpdate(NabizTileService::class.java)
        } catch (_: Exception) {
        }

        try {
            ComplicationDataSourceUpdateRequester.create(
                app,
                ComponentName(app, HrComplicationService::class.java),
            ).requestUpdateAll()
        } catch (_: Exception) {
        }
    }
}
