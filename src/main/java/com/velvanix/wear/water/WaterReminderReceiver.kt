package com.velvanix.wear.water

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velvanix.wear.Notifications
import com.velvanix.wear.R
import com.velvanix.wear.alarm.Vibes
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.ui.MainActivity

/**
 * "Su iç" hatırlatması tetiklendi: hatırlatma açıksa ve günlük hedef karşılanmadıysa
 * tek bildirim (kanal "water") + kısa titreşim; tıklayınca MainActivity su ekranını açar
 * (screen=water). Ardından sonraki alarm yeniden kurulur.
 */
class WaterReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        // Daily state is refreshed before reading today's count and goal.
        WearPrefs.refreshDaily()
        val goal = WearPrefs.waterGoal.value
        val done = WearPrefs.waterToday.value
        // Reminders that are off, or a goal already met, skip the notification but still reach the
        // reschedule below.
        if (goal.reminderEnabled && done < goal.glassesPerDay) {
            val open = Intent(app, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(MainActivity.EXTRA_SCREEN, MainActivity.SCREEN_WATER)
            // Code 7001 + 1 = 7002 keeps this tap intent apart from the alarm's. UPDATE_CURRENT
            // replaces its extras.
            val tap = PendingIntent.getActivity(
                app,
                REQUEST_CODE + 1,
                open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val notification = NotificationCompat.Builder(app, Notifications.CH_WATER)
                .setSmallIcon(R.drawable.ic_water)
                .setContentTitle(app.getString(R.string.water_reminder_title))
                .setContentText(app.getString(R.string.water_count, done, goal.glassesPerDay))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build()
            // Only posting is gated here. The vibration below runs even when posting is not
            // allowed.
            if (Notifications.canPost(app)) {
                // The fixed id makes a new reminder replace the previous one instead of stacking.
                NotificationManagerCompat.from(app)
                    .notify(Notifications.ID_WATER, notification)
            }
            Vibes.gentle(app)
        }
        // Sonraki hatırlatmayı her durumda yeniden kur.
        WaterReminder.schedule(app)
    }

    private companion object {
        const val REQUEST_CODE = 7001
    }
}
