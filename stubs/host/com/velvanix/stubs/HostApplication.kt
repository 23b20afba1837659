// Stand-in for the Android host the app runs on (Robolectric): the start-up order of a device
// (manifest providers before Application.onCreate; Robolectric installs none), its Android
// Keystore and its Wi-Fi.
package com.velvanix.stubs

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.InitializationProvider
import com.velvanix.wear.NabizWearApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The real [NabizWearApp], started the way Android starts it. Named in robolectric.properties. */
open class HostApplication : NabizWearApp() {
    override fun onCreate() {
        // androidx.startup's provider initialises WorkManager from the manifest's meta-data.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        AndroidKeyStoreStandIn.install()
        // Robolectric's default network has no internet; the watch here is on Wi-Fi.
        val cm = getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        super.onCreate()
    }
}
