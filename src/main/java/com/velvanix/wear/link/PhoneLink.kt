/*
 * Looks up a reachable phone node through the capability API and records in WearPrefs whether one
 * was found.
 */
package com.velvanix.wear.link

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Wearable
import com.velvanix.shared.WearPaths
import com.velvanix.wear.data.WearPrefs
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

object PhoneLink {

    private const val TAG = "PhoneLink"

    suspend fun findPhoneNodeId(context: Context): String? = try {
        val info = Wearable.getCapabilityClient(context)
            .getCapability(WearPaths.CAPABILITY_PHONE, CapabilityClient.FILTER_REACHABLE)
            .await()
        val nodes = info.nodes
        // Prefers a nearby node and falls back to the first reachable one; when there are no
        // nodes, the result is null and connected is stored as false.
        val node = nodes.firstOrNull { it.isNearby } ?: nodes.firstOrNull()
        WearPrefs.setPhoneConnected(node != null)
        node?.id
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "capability lookup failed", e)
        // A failed lookup counts as disconnected.
        WearPrefs.setPhoneConnected(false)
        null
    }
}
