/*
 * Opens sessions that send messages to the phone over the Wearable message API, or returns no
 * session when no phone node is found. Each session sends to the node id found when it was opened.
 */
package com.velvanix.wear.link

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import com.velvanix.wear.org.Delivery
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

class PhoneCarrier(private val context: Context) : Carrier {
    override suspend fun open(): CarrierSession? {
        val nodeId = PhoneLink.findPhoneNodeId(context) ?: return null
        val client: MessageClient = Wearable.getMessageClient(context)
        return object : CarrierSession {
            override suspend fun deliver(path: String, json: String): Delivery = try {
                client.sendMessage(nodeId, path, json.toByteArray(Charsets.UTF_8)).await()
                Delivery.SENT
            } catch (e: CancellationException) {
                // Cancellation propagates; any other send failure becomes RETRY instead of an
                // exception.
                throw e
            } catch (e: Exception) {
                Log.w("PhoneCarrier", "send $path failed", e)
                Delivery.RETRY
            }
        }
    }
}
