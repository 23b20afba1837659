/*
 * Registers the watch's notification channels and checks whether notifications may be posted. The
 * app calls ensureChannels on every process start, and later notifications name a channel with one
 * of the CH_ ids and a notification with one of the ID_ values.
 */
package com.velvanix.wear

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Notification channels + ids for the watch.
 */
object Notifications {
    /**
     * Channel ids must match those used when posting, or the notification has no channel to go to.
     */
    const val CH_MONITOR = "monitor"
    const val CH_ALARM = "alarm"
    const val CH_MED = "med"
    const val CH_WATER = "water"
    const val CH_CHEER = "cheer"

    /**
     * Posting again with the same id replaces the shown notification rather than adding another.
     */
    const val ID_MONITOR = 1001
    const val ID_ALARM = 1002
    const val ID_WATER = 1003
    const val ID_CHEER = 1004

    fun ensureChannels(context: Context) {
        // If the system service is unavailable, no channels are created.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Low importance posts without sound.
        val monitor = NotificationChannel(
            CH_MONITOR, context.getString(R.string.channel_monitor), NotificationManager.IMPORTANCE_LOW,
        )
        // Alarms vibrate and bypass Do Not Disturb.
        val alarm = NotificationChannel(
            CH_ALARM, context.getString(R.string.channel_alarm), NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            enableVibration(true)
            setBypassDnd(true)
        }
        val med = NotificationChannel(
            CH_MED, context.getString(R.string.channel_med), NotificationManager.IMPORTANCE_HIGH,
        ).apply { enableVibration(true) }
        val water = NotificationChannel(
            CH_WATER, context.getString(R.string.channel_water), NotificationManager.IMPORTANCE_DEFAULT,
        )
        val cheer = NotificationChannel(
            CH_CHEER, context.getString(R.string.channel_cheer), NotificationManager.IMPORTANCE_HIGH,
        )
        // Re-creating an existing channel id does not duplicate it, so running this on every start
        // is allowed.
        nm.createNotificationChannels(listOf(monitor, alarm, med, water, cheer))
    }

    /** Notifications on Android 13+ need POST_NOTIFICATIONS; older versions always allow. */
    fun canPost(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
}
