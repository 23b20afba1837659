package com.velvanix.wear.meds

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.wear.Notifications
import com.velvanix.wear.R
import com.velvanix.wear.alarm.Vibes
import com.velvanix.wear.data.WearPrefs
import java.time.LocalDate

/**
 * A medication time came: unless the dose is already taken today, one notification (channel
 * "med") whose full-screen intent asks about it, and a gentle vibration. Then the next alarms are
 * booked.
 */
class MedReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        val key = intent.getStringExtra(MedScheduler.EXTRA_KEY) ?: return
        val time = intent.getStringExtra(MedScheduler.EXTRA_TIME) ?: return
        val med = WearPrefs.medications.value.firstOrNull { (it.id ?: it.name) == key }
        // A medication removed since the alarm was booked is not asked about.
        if (med != null &&
            WearPrefs.medStatus(key, time, LocalDate.now().toString()) != MedicationLogStatus.TAKEN
        ) {
            val code = MedScheduler.requestCode(key, time)
            val ask = Intent(app, MedQuestionActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(MedScheduler.EXTRA_KEY, key)
                .putExtra(MedScheduler.EXTRA_TIME, time)
            val pending = PendingIntent.getActivity(
                app, code, ask,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val notification = NotificationCompat.Builder(app, Notifications.CH_MED)
                .setSmallIcon(R.drawable.ic_pill)
                .setContentTitle(app.getString(R.string.med_time_title))
                .setContentText(med.name)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setFullScreenIntent(pending, true)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build()
            if (Notifications.canPost(app)) {
                NotificationManagerCompat.from(app).notify(code, notification)
            }
            Vibes.gentle(app)
        }
        // Books this time's next occurrence (and leaves the others as they are).
        MedScheduler.rescheduleAll(app)
    }
}
