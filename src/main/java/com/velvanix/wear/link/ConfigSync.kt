/*
 * Turns data-layer items under /config/ into path and JSON pairs and applies each one to local
 * settings. extract decodes one item into a pair. apply stores the JSON through the matching
 * WearPrefs setter and, only when that setter returns non-null, runs the matching follow-up:
 * rescheduling, a surface refresh or a locale change. pullAll reads every item currently in the
 * data layer, releases the buffer, and then applies the pairs in the order they were read.
 */
package com.velvanix.wear.link

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.velvanix.shared.WearPaths
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.meds.MedScheduler
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.surfaces.Surfaces
import com.velvanix.wear.ui.LocaleHelper
import com.velvanix.wear.water.WaterReminder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

object ConfigSync {

    private const val TAG = "ConfigSync"

    fun extract(item: DataItem): Pair<String, String>? {
        val path = item.uri.path ?: return null
        // An item outside /config/ or without a readable JSON string yields null, so callers can
        // drop it with mapNotNull.
        if (!path.startsWith("/config/")) return null
        val json = try {
            DataMapItem.fromDataItem(item).dataMap.getString(WearPaths.KEY_JSON)
        } catch (e: Exception) {
            return null
        } ?: return null
        return path to json
    }

    fun apply(context: Context, path: String, json: String) {
        val app = context.applicationContext
        // Each branch acts only when the setter returns non-null, so a payload that the setter
        // rejects triggers no follow-up work; an unmatched path is only logged.
        when (path) {
            WearPaths.CONFIG_RULES -> {
                val dto = WearPrefs.setRulesJson(json)
                if (dto != null) {
                    HrPipeline.onRulesChanged(dto)
                    Surfaces.refresh(app, true)
                }
            }

            WearPaths.CONFIG_WATER -> {
                if (WearPrefs.setWaterGoalJson(json) != null) {
                    WaterReminder.schedule(app)
                    Surfaces.refresh(app, true)
                }
            }

            WearPaths.CONFIG_MEDICATIONS -> {
                if (WearPrefs.setMedicationsJson(json) != null) MedScheduler.rescheduleAll(app)
            }

            WearPaths.CONFIG_DISPLAY -> {
                val prefs = WearPrefs.setDisplayJson(json)
                if (prefs != null) LocaleHelper.apply(app, prefs.locale)
            }

            else -> Log.d(TAG, "unknown config path $path")
        }
    }

    /** Adopts the config items already held in the data layer; does nothing in org mode. */
    suspend fun pullAll(context: Context) {
        if (OrgPrefs.isOrg) return
        try {
            val buffer = Wearable.getDataClient(context).dataItems.await()
            // Extraction must finish inside the try, because the finally block releases the
            // buffer; apply then runs on the collected list rather than on buffer items.
            val items = try {
                buffer.mapNotNull { extract(it) }
            } finally {
                buffer.release()
            }
            for ((p, j) in items) apply(context, p, j)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "pullAll failed", e)
        }
    }
}
