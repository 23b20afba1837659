/*
 * Keeps at most one pending water-reminder alarm: schedule cancels any existing one, asks the
 * schedule rules for the next time from the current goal, and sets a wake-up alarm; the receiver
 * reschedules after each firing.
 */
package com.velvanix.wear.water

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.rules.Schedules
import java.time.ZonedDateTime

/**
 * Su hatırlatması: bekleyen tek AlarmManager alarmı, setAndAllowWhileIdle ile kurulur.
 */
object WaterReminder {

    private const val REQUEST_CODE = 7001

    private fun pending(context: Context, flags: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            Intent(context, WaterReminderReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or flags,
        )

    /** Önce bekleyeni iptal, sonra planım varsa tek yeni alarmı koy. */
    fun schedule(context: Context) {
        val app = context.applicationContext
        val alarms = app.getSystemService(AlarmManager::class.java) ?: return
        // With FLAG_NO_CREATE the lookup returns null when nothing is pending, so cancel runs only
        // on an existing alarm.
        pending(app, flags = PendingIntent.FLAG_NO_CREATE)?.let { alarms.cancel(it) }
        val goal = WearPrefs.waterGoal.value
        // If no next time is returned, the method exits after the cancel, leaving no alarm set.
        val next = Schedules.nextWaterReminder(goal, ZonedDateTime.now()) ?: return
        val pi = pending(app, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        alarms.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            next.toInstant().toEpochMilli(),
            pi,
        )
    }
}
