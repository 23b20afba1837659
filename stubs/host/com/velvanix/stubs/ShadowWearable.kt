// Robolectric shadow of com.google.android.gms.wearable.Wearable (runs and tests only): clients backed by PhoneStandIn.
package com.velvanix.stubs

import android.content.Context
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableStatusCodes
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Named in robolectric.properties (shadows=). Only the clients' members the app calls answer. */
@Implements(Wearable::class)
class ShadowWearable {
    companion object {
        @JvmStatic @Implementation
        fun getMessageClient(context: Context): MessageClient = Messages(context)

        @JvmStatic @Implementation
        fun getDataClient(context: Context): DataClient = Data(context)

        @JvmStatic @Implementation
        fun getCapabilityClient(context: Context): CapabilityClient = Capabilities(context)

        @JvmStatic @Implementation
        fun getNodeClient(context: Context): NodeClient = Nodes(context)
    }
}

private val settings = GoogleApi.Settings.DEFAULT_SETTINGS

private fun <T> unsupported(): Task<T> = Tasks.forException(UnsupportedOperationException("not in the phone stand-in"))

private class Messages(context: Context) : MessageClient(context, settings) {
    // Like the real client, a send to a node that is not connected fails.
    override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> =
        PhoneStandIn.receive(nodeId, path, data ?: ByteArray(0))?.let { Tasks.forResult(it) }
            ?: Tasks.forException(ApiException(Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED)))

    // Unlike the real MessageClient, which sends requests and adds listeners and RPC services
    // through Google Play services, each call from here down fails its task with
    // UnsupportedOperationException; incoming messages reach the watch through PhoneStandIn
    // starting a fresh PhoneListenerService.
    override fun sendRequest(nodeId: String, path: String, data: ByteArray?): Task<ByteArray> = unsupported()
    override fun addListener(listener: OnMessageReceivedListener): Task<Void> = unsupported()
    override fun addListener(listener: OnMessageReceivedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
    override fun addRpcService(service: RpcService, pathPrefix: String): Task<Void> = unsupported()
    override fun addRpcService(service: RpcService, pathPrefix: String, packageName: String): Task<Void> = unsupported()
    override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> = unsupported()
    override fun removeRpcService(service: RpcService): Task<Boolean> = unsupported()
}

private class Data(context: Context) : DataClient(context, settings) {
    /**
     * The real getDataItems gives every item in the data layer, the watch's own included; this
     * stub gives only the items PhoneStandIn holds, and putDataItem below fails instead of storing
     * anything.
     */
    override fun getDataItems(): Task<DataItemBuffer> = Tasks.forResult(DataBuffers.items(PhoneStandIn.heldItems()))

    override fun getDataItems(uri: Uri): Task<DataItemBuffer> = unsupported()
    override fun getDataItems(uri: Uri, filterType: Int): Task<DataItemBuffer> = unsupported()
    override fun getDataItem(uri: Uri): Task<DataItem> = unsupported()
    override fun putDataItem(request: PutDataRequest): Task<DataItem> = unsupported()
    override fun deleteDataItems(uri: Uri): Task<Int> = unsupported()
    override fun deleteDataItems(uri: Uri, filterType: Int): Task<Int> = unsupported()
    override fun getFdForAsset(asset: Asset): Task<GetFdForAssetResponse> = unsupported()
    override fun getFdForAsset(asset: DataItemAsset): Task<GetFdForAssetResponse> = unsupported()
    override fun addListener(listener: OnDataChangedListener): Task<Void> = unsupported()
    override fun addListener(listener: OnDataChangedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
    override fun removeListener(listener: OnDataChangedListener): Task<Boolean> = unsupported()
}

private class Capabilities(context: Context) : CapabilityClient(context, settings) {
    override fun getCapability(name: String, filterType: Int): Task<CapabilityInfo> {
        // Only the phone advertises a capability; a paired phone is listed unfiltered even when unreachable.
        val nodes = if (name == PhoneStandIn.CAPABILITY) PhoneStandIn.nodes(filterType == FILTER_ALL) else emptySet()
        return Tasks.forResult(object : CapabilityInfo {
            override fun getName() = name
            override fun getNodes() = nodes
        })
    }

    override fun getAllCapabilities(filterType: Int): Task<Map<String, CapabilityInfo>> = unsupported()
    override fun addLocalCapability(capability: String): Task<Void> = unsupported()
    override fun removeLocalCapability(capability: String): Task<Void> = unsupported()
    override fun addListener(listener: OnCapabilityChangedListener, capability: String): Task<Void> = unsupported()
    override fun addListener(listener: OnCapabilityChangedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
    override fun removeListener(listener: OnCapabilityChangedListener): Task<Boolean> = unsupported()
    override fun removeListener(listener: OnCapabilityChangedListener, capability: String): Task<Boolean> = unsupported()
}

private class Nodes(context: Context) : NodeClient(context, settings) {
    override fun getConnectedNodes(): Task<List<Node>> = Tasks.forResult(PhoneStandIn.nodes(false).toList())

    override fun getLocalNode(): Task<Node> = unsupported()
    override fun getNodeId(address: String): Task<String> = unsupported()
    override fun getCompanionPackageForNode(nodeId: String): Task<String> = unsupported()
}
