package com.velvanix.wear.location

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.util.Log
import com.velvanix.shared.LocationDto
import com.velvanix.shared.LocationSource
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.AppScope
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.link.Uplink
import java.time.Instant
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** The watch's own location: the last fix for events built now, a fresh one sent on "/location". */
object LocationHelper {
    private const val TAG = "LocationHelper"
    private const val FIX_TIMEOUT_MS = 30_000L

    fun cached(): LocationDto? = WearPrefs.lastLocation()

    /** Without a fix (or without the permission) nothing is sent; the cached fix stays as it was. */
    fun sendFreshAsync(context: Context, requestId: String? = null) {
        val app = context.applicationContext
        AppScope.launch {
            val fix = freshFix(app) ?: return@launch
            val dto = LocationDto(
                lat = fix.latitude,
                lng = fix.longitude,
                accuracyM = if (fix.hasAccuracy()) fix.accuracy else null,
                // A fallback fix may be old, so it carries its own time when it has one.
                at = (if (fix.time > 0) Instant.ofEpochMilli(fix.time) else Instant.now()).toString(),
                source = LocationSource.WATCH,
                requestId = requestId,
            )
            WearPrefs.saveLocation(dto)
            Uplink.send(app, WearPaths.LOCATION, nabizJson.encodeToString(LocationDto.serializer(), dto))
        }
    }

    private suspend fun freshFix(context: Context): Location? = try {
        val lm = context.getSystemService(LocationManager::class.java)
        val provider = lm?.getBestProvider(Criteria(), true)
        if (lm == null || provider == null) null
        // A provider that gives no fix in time falls back to its last known one.
        else withTimeoutOrNull(FIX_TIMEOUT_MS) { current(lm, provider) } ?: lm.getLastKnownLocation(provider)
    } catch (e: SecurityException) {
        Log.w(TAG, "no location permission", e)
        null
    }

    private suspend fun current(lm: LocationManager, provider: String): Location? =
        suspendCancellableCoroutine { cont ->
            val signal = CancellationSignal()
            lm.getCurrentLocation(provider, signal, Runnable::run) { if (cont.isActive) cont.resume(it) }
            // The timeout cancels the platform request too, so it does not keep the radio on. Set
            // after the request: a signal cancelled beforehand would make the request throw.
            cont.invokeOnCancellation { signal.cancel() }
        }
}
