/*
 * Shows a cheer from a named sender. The companion's show posts a high-priority notification whose
 * full-screen and content intents both open CheerActivity. It also launches the activity directly
 * and then calls Vibes.celebrate. The activity reads the sender name from the intent extra and
 * renders it in WearTheme, using the WearPrefs.display state. Six seconds later it cancels the
 * notification and finishes; the content's callback can finish it sooner.
 */
package com.velvanix.wear.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velvanix.wear.R
import com.velvanix.wear.Notifications
import com.velvanix.wear.alarm.Vibes
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.ui.theme.WearTheme
import kotlinx.coroutines.delay

class CheerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the screen appear over the lock screen and wake the display when show launches it
        // directly.
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        // A missing intent or extra gives an empty name instead of null.
        val name = intent?.getStringExtra(EXTRA_NAME) ?: ""
        setContent {
            WearTheme(WearPrefs.display.collectAsState().value) {
                // Close the screen and its notification automatically after a few seconds.
                LaunchedEffect(Unit) {
                    delay(6000L)
                    NotificationManagerCompat.from(this@CheerActivity).cancel(Notifications.ID_CHEER)
                    finish()
                }
                // Finishing here disposes the composition, which cancels the timer above before it
                // reaches its cancel call.
                CheerContent(name) { finish() }
            }
        }
    }

    companion object {
        private const val EXTRA_NAME = "fromName"

        fun show(context: Context, fromName: String) {
            val app = context.applicationContext
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than an activity.
            val intent = Intent(app, CheerActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_NAME, fromName)
            // The request code is the notification id, and FLAG_UPDATE_CURRENT makes a newer
            // cheer overwrite this intent's name extra instead of leaving the stale one.
            val pending = PendingIntent.getActivity(
                app, Notifications.ID_CHEER, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(app, Notifications.CH_CHEER)
                .setSmallIcon(R.drawable.ic_heart)
                .setContentTitle(app.getString(R.string.cheer_text, fromName))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setFullScreenIntent(pending, true)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build()

            // When canPost is false, posting is skipped, but the direct launch and Vibes.celebrate
            // below still run.
            if (Notifications.canPost(app)) {
                NotificationManagerCompat.from(app).notify(Notifications.ID_CHEER, notification)
            }
            try { app.startActivity(intent) } catch (_: Exception) {
                // Launch failures are ignored.
            }
            Vibes.celebrate(app)
        }
    }
}
