package com.velvanix.wear.org

import android.content.Context
import com.velvanix.wear.link.Carrier
import com.velvanix.wear.link.CarrierSession

/** Org uplink: posts each payload to the org API over a [WifiNetwork] lease. */
class ApiCarrier(private val context: Context) : Carrier {
    override suspend fun open(): CarrierSession? {
        // Payloads wait in the outbox until the pairing is active (OrgSync flushes after its pull).
        if (OrgPrefs.state.value != OrgState.ACTIVE) return null
        val lease = WifiNetwork.acquire(context)
        if (lease == null) {
            OrgPrefs.setOnline(false)
            return null
        }
        val client = ApiClient(OrgPrefs.apiBase(), OrgPrefs::token, UrlConnectionTransport(lease.network))
        return object : CarrierSession {
            private var auth = false
            private var authCode: String? = null

            override suspend fun deliver(path: String, json: String): Delivery {
                val (d, failed) = client.post(path, json)
                when (d) {
                    Delivery.SENT -> OrgPrefs.setOnline(true)
                    // Same reading as OrgSync.onFailed: a 4xx means the server was reached.
                    Delivery.RETRY -> OrgPrefs.setOnline(failed?.status in 1..499)
                    Delivery.AUTH -> { auth = true; authCode = failed?.code }
                    Delivery.DROP -> {}
                }
                return d
            }

            override fun close() {
                lease.close()
                // Applied only now, after the flusher's queue bookkeeping, because applyAuth may
                // clear the outbox.
                if (auth) OrgSync.applyAuth(context, authCode)
            }
        }
    }
}
