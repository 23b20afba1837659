// Host stand-in for the paired phone on the Wearable Data Layer (runs and tests only).
package com.velvanix.stubs

import android.net.Uri
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.velvanix.shared.CheerMsg
import com.velvanix.shared.LocateRequestMsg
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.link.PhoneListenerService
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.Robolectric

/** The phone as the watch sees it: a node, what it received, its config items, and what it pushes. */
object PhoneStandIn {
    const val NODE_ID = "phone-node"
    const val CAPABILITY = "velvanix_phone"

    /** A reachable phone is listed under [CAPABILITY] and takes messages. */
    @Volatile var reachable = false

    /** What the watch sent, as (path, UTF-8 text), in order. */
    val sent: MutableList<Pair<String, String>> = Collections.synchronizedList(ArrayList())

    private val items = ConcurrentHashMap<String, DataItem>()

    private val node = object : Node {
        override fun getId() = NODE_ID
        override fun getDisplayName() = "Phone"
        override fun isNearby() = true
    }

    /** The phone node; with [paired] set it is listed even when not reachable. */
    fun nodes(paired: Boolean): Set<Node> = if (reachable || paired) setOf(node) else emptySet()

    /** Records a message; null (not delivered) unless the phone is reachable under [nodeId]. */
    fun receive(nodeId: String, path: String, data: ByteArray): Int? {
        if (!reachable || nodeId != NODE_ID) return null
        synchronized(sent) {
            sent += path to String(data, Charsets.UTF_8)
            return sent.size
        }
    }

    /** Waits for the first message on [path] and returns its text, or null after [timeoutMs]. */
    fun awaitSent(path: String, timeoutMs: Long = 15_000): String? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            synchronized(sent) { sent.firstOrNull { it.first == path } }?.let { return it.second }
            Thread.sleep(20)
        }
        return null
    }

    /** The phone already holds this /config/ item (as after an earlier sync); nothing is pushed. */
    fun hold(path: String, json: String) {
        items[path] = item(path, json)
    }

    fun heldItems(): List<DataItem> = items.values.toList()

    /** The phone changes a /config/ item: it is held, and the watch's listener gets the change. */
    fun changeConfig(path: String, json: String) {
        val changed = item(path, json)
        items[path] = changed
        val event = object : DataEvent {
            override fun getType() = DataEvent.TYPE_CHANGED
            override fun getDataItem() = changed
            override fun freeze() = this
            override fun isDataValid() = true
        }
        listener { it.onDataChanged(DataBuffers.events(listOf(event))) }
    }

    fun cheer(fromName: String) = message(WearPaths.CHEER, nabizJson.encodeToString(CheerMsg.serializer(), CheerMsg(fromName)))

    fun locate(requestId: String) =
        message(WearPaths.LOCATE, nabizJson.encodeToString(LocateRequestMsg.serializer(), LocateRequestMsg(requestId)))

    /** Back to an unreachable phone with nothing held or received; the Robolectric sandbox is reused. */
    fun reset() {
        reachable = false
        sent.clear()
        items.clear()
    }

    private fun message(path: String, text: String) {
        val event = object : MessageEvent {
            override fun getRequestId() = 0
            override fun getPath() = path
            override fun getSourceNodeId() = NODE_ID
            override fun getData() = text.toByteArray(Charsets.UTF_8)
        }
        listener { it.onMessageReceived(event) }
    }

    // A fresh service per delivery, as the system binds one for each event.
    private fun listener(deliver: (PhoneListenerService) -> Unit) {
        val controller = Robolectric.buildService(PhoneListenerService::class.java).create()
        deliver(controller.get())
        controller.destroy()
    }

    private fun item(path: String, json: String): DataItem = object : DataItem {
        private var bytes = PutDataMapRequest.create(path).apply { dataMap.putString("json", json) }.asPutDataRequest().data
        override fun getUri(): Uri = Uri.Builder().scheme("wear").authority(NODE_ID).path(path).build()
        override fun getData() = bytes
        override fun setData(data: ByteArray?) = apply { bytes = data }
        override fun getAssets() = emptyMap<String, DataItemAsset>()
        override fun freeze() = this
        override fun isDataValid() = true
    }
}
