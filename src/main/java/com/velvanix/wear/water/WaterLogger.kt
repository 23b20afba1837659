/*
 * Logs one glass of water: the stored daily count is incremented first, a one-glass JSON entry
 * goes to the phone, watch surfaces are refreshed, and the incremented count is returned.
 */
package com.velvanix.wear.water

import android.content.Context
import com.velvanix.shared.WaterLogDto
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.surfaces.Surfaces
import java.time.Instant
import java.util.UUID

object WaterLogger {
    /** Tek bardak logla; telefona gönder ve günlük toplamı döndür. */
    fun addGlass(context: Context): Int {
        val count = WearPrefs.addWaterGlass()
        // Each call gets a fresh random client id and the current instant as an ISO-8601 string.
        val dto = WaterLogDto(
            clientId = UUID.randomUUID().toString(),
            at = Instant.now().toString(),
            glasses = 1,
        )
        Uplink.send(context, WearPaths.WATER_LOG, nabizJson.encodeToString(WaterLogDto.serializer(), dto))
        Surfaces.refresh(context, true)   // saat yüzeylerini yenile
        return count
    }
}
