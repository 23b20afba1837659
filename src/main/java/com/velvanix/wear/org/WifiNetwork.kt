package com.velvanix.wear.org

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Obtains a usable network for outbound requests, requesting a Wi-Fi network when no usable
 * network is currently active.
 *
 * The returned [Lease] must be [Lease.close]d afterwards, since it keeps the network request
 * registered until released.
 */
object WifiNetwork {
    private const val TAG = "WifiNetwork"
    private const val REQUEST_TIMEOUT_MS = 10_000

    class Lease(
        /** Specific network to use, or null to fall back to the process default. */
        val network: Network?,
        private val release: () -> Unit,
    ) {
        fun close() = release()
    }

    /** True if the active network has internet capability. */
    fun hasUsableNetwork(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    suspend fun acquire(context: Context): Lease? {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return null
        // Route over the existing (typically Wi-Fi) connection — no extra request to register.
        if (hasUsableNetwork(context)) return Lease(network = null) {}
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        var callback: ConnectivityManager.NetworkCallback? = null
        val network = suspendCancellableCoroutine<Network?> { cont ->
            val cb = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // The isActive check stops a repeated onAvailable, or one after onUnavailable,
                    // from resuming the continuation a second time, which would throw.
                    if (cont.isActive) cont.resume(network)
                }

                override fun onUnavailable() {
                    if (cont.isActive) cont.resume(null)
                }
            }
            callback = cb
            try {
                // If no Wi-Fi network with internet appears within 10 seconds, onUnavailable
                // resumes with null.
                cm.requestNetwork(request, cb, REQUEST_TIMEOUT_MS)
            } catch (e: Exception) {
                Log.w(TAG, "requestNetwork failed", e)
                // Registration failed, so there is nothing to unregister later.
                callback = null
                if (cont.isActive) cont.resume(null)
            }
            // A cancelled caller never receives a Lease, so the callback is released here instead.
            cont.invokeOnCancellation {
                runCatching { cm.unregisterNetworkCallback(cb) }
            }
        }
        val cb = callback
        if (network == null) {
            // The callback stays registered after onUnavailable or the timeout, so it must be
            // released here; a null callback means registration itself failed.
            if (cb != null) runCatching { cm.unregisterNetworkCallback(cb) }
            return null
        }
        return Lease(network) {
            // runCatching lets close be called more than once without throwing.
            if (cb != null) runCatching { cm.unregisterNetworkCallback(cb) }
        }
    }
}
