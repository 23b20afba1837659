// Stand-in for the Android host's start-up order (Robolectric does not install content providers):
// the manifest's providers run before Application.onCreate, as they do on a device.
package com.velvanix.stubs

import androidx.startup.InitializationProvider
import com.velvanix.wear.NabizWearApp
import org.robolectric.Robolectric

/** The real [NabizWearApp], started the way Android starts it. Named in robolectric.properties. */
class HostApplication : NabizWearApp() {
    override fun onCreate() {
        // androidx.startup's provider initialises WorkManager from the manifest's meta-data.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        super.onCreate()
    }
}
