package com.velvanix.wear

import android.app.Application
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.link.ConfigSync
import com.velvanix.wear.link.PhoneLink
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgSync
import com.velvanix.wear.status.StatusWorker
import kotlinx.coroutines.launch

/** Initializes prefs, outbox, channels and background work on process start. */
open class NabizWearApp : Application() {
    override fun onCreate() {
        // Both prefs stores must be initialized before the mode and phone config are read below.
        super.onCreate()
        WearPrefs.init(this)
        OrgPrefs.init(this)
        Outbox.init(this)
        Notifications.ensureChannels(this)
        StatusWorker.schedule(this)

        // Auto-adopt personal mode if a phone is already configured.
        // Only from UNSET — never silently un-enroll an org Wear.
        if (OrgPrefs.mode.value == AppMode.UNSET && WearPrefs.hasPhoneConfig()) {
            OrgPrefs.setMode(AppMode.PERSONAL)
        }

        // The mode is read after the auto-adopt above, so a configured phone goes straight to the
        // personal branch.
        when (OrgPrefs.mode.value) {
            AppMode.ORG -> OrgSync.start(this)
            AppMode.PERSONAL -> AppScope.launch {
                ConfigSync.pullAll(this@NabizWearApp)
                Uplink.flush(this@NabizWearApp)
            }
            // The mode is checked again after the suspending phone lookup, since it may have
            // changed while waiting.
            AppMode.UNSET -> AppScope.launch {
                // A phone is reachable but no mode has been decided yet — adopt personal
                // mode. Strictly from UNSET; this never reverts an explicit choice.
                if (PhoneLink.findPhoneNodeId(this@NabizWearApp) != null &&
                    OrgPrefs.mode.value == AppMode.UNSET
                ) {
                    OrgPrefs.setMode(AppMode.PERSONAL)
                    ConfigSync.pullAll(this@NabizWearApp)
                }
            }
        }
    }
}
