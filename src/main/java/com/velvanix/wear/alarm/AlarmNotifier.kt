package com.velvanix.wear.alarm

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velvanix.shared.EventDto
import com.velvanix.shared.EventType
import com.velvanix.wear.Notifications
import com.velvanix.wear.R

/** Heart-rate alarm: a high-priority notification whose full-screen intent opens [AlarmActivity]. */
object AlarmNotifier {

    fun show(context: Context, event: EventDto) {
        val app = context.applicationContext
        val intent = AlarmActivity.intent(app, event)
        // UPDATE_CURRENT: a newer alarm replaces the extras, so "I'm OK" confirms the latest event.
        val pending = PendingIntent.getActivity(
            app, Notifications.ID_ALARM, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(app, Notifications.CH_ALARM)
            .setSmallIcon(R.drawable.ic_heart)
            .setContentTitle(app.getString(R.string.alarm_title))
            .setContentText(message(app, event.type, event.bpm))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(pending, true)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        if (Notifications.canPost(app)) {
            NotificationManagerCompat.from(app).notify(Notifications.ID_ALARM, notification)
        }
        // The full-screen intent still opens the screen when this direct launch is refused.
        try { app.startActivity(intent) } catch (_: Exception) {
        }
    }

    /** The alarm line for a rule event, e.g. "Nabzın yüksek: 148". */
    fun message(context: Context, type: EventType, bpm: Int?): String = context.getString(
        when (type) {
            EventType.HR_LOW -> R.string.alarm_hr_low
            EventType.HR_SPIKE -> R.string.alarm_hr_spike
            else -> R.string.alarm_hr_high
        },
        bpm ?: 0,
    )
}
