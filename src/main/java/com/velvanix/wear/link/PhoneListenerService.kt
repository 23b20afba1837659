package com.velvanix.wear.link

import android.util.Log
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.velvanix.shared.CheerMsg
import com.velvanix.shared.LocateRequestMsg
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.location.LocationHelper
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.ui.CheerActivity

/** The phone's way in: config data items, cheers and locate requests. */
class PhoneListenerService : WearableListenerService() {

    override fun onDataChanged(events: DataEventBuffer) {
        // In org mode the config comes from the org API, so the phone's items are ignored (as in
        // ConfigSync.pullAll).
        if (OrgPrefs.isOrg) return
        // Copied out first: the buffer is only valid during this call.
        val items = events.filter { it.type == DataEvent.TYPE_CHANGED }.mapNotNull { ConfigSync.extract(it.dataItem) }
        for ((path, json) in items) ConfigSync.apply(this, path, json)
    }

    override fun onMessageReceived(event: MessageEvent) {
        val text = String(event.data, Charsets.UTF_8)
        try {
            when (event.path) {
                WearPaths.CHEER -> CheerActivity.show(this, nabizJson.decodeFromString(CheerMsg.serializer(), text).fromName)
                WearPaths.LOCATE -> {
                    val req = nabizJson.decodeFromString(LocateRequestMsg.serializer(), text)
                    LocationHelper.sendFreshAsync(this, req.requestId)
                }
            }
        } catch (e: IllegalArgumentException) {
            // A malformed payload is dropped; the phone can ask again.
            Log.w(TAG, "bad ${event.path} payload", e)
        }
    }

    private companion object {
        const val TAG = "PhoneListenerService"
    }
}
