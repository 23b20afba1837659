package com.velvanix.wear.meds

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.velvanix.shared.MedicationLogDto
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.rules.Schedules
import java.time.Instant
import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * Medication reminders: one AlarmManager alarm per medication time, each under a request code
 * derived from (key, time) so that a reschedule finds and replaces it. A medication's key is
 * `id ?: name`.
 */
object MedScheduler {
    const val EXTRA_KEY = "medKey"
    const val EXTRA_TIME = "time"
    private const val ACTION_SNOOZE = "com.velvanix.wear.meds.SNOOZE"
    private const val SNOOZE_MS = 10 * 60 * 1000L

    /** Stable per (key, time); also the id of that dose's notification. */
    fun requestCode(medKey: String, time: String): Int = WearPrefs.medLogKey(medKey, time).hashCode()

    private fun intent(context: Context, medKey: String, time: String) =
        Intent(context, MedReminderReceiver::class.java)
            .putExtra(EXTRA_KEY, medKey)
            .putExtra(EXTRA_TIME, time)

    private fun AlarmManager.at(ms: Long, pi: PendingIntent) =
        setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pi)

    /** Cancels the booked alarms, then books the next occurrence of every medication time. */
    fun rescheduleAll(context: Context) {
        val app = context.applicationContext
        val alarms = app.getSystemService(AlarmManager::class.java) ?: return
        // Extras don't take part in PendingIntent matching, so a bare intent finds each booked alarm.
        for (code in WearPrefs.medAlarmCodes()) {
            PendingIntent.getBroadcast(
                app, code, Intent(app, MedReminderReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            )?.let { alarms.cancel(it) }
        }
        val now = ZonedDateTime.now()
        val codes = mutableSetOf<Int>()
        for (med in WearPrefs.medications.value) {
            val key = med.id ?: med.name
            for (time in med.times) {
                val next = Schedules.nextMedOccurrence(med, time, now) ?: continue
                val code = requestCode(key, time)
                val pi = PendingIntent.getBroadcast(
                    app, code, intent(app, key, time),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                alarms.at(next.toInstant().toEpochMilli(), pi)
                codes += code
            }
        }
        WearPrefs.setMedAlarmCodes(codes)
    }

    /**
     * Asks about the dose again in 10 minutes. Its own action keeps this one-off alarm apart from
     * the daily one, so a reschedule in between doesn't drop it.
     */
    fun snooze(context: Context, medKey: String, time: String) {
        val app = context.applicationContext
        val alarms = app.getSystemService(AlarmManager::class.java) ?: return
        val pi = PendingIntent.getBroadcast(
            app, requestCode(medKey, time), intent(app, medKey, time).setAction(ACTION_SNOOZE),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        alarms.at(System.currentTimeMillis() + SNOOZE_MS, pi)
    }

    /** Stores today's status for the dose and sends it on "/med-log". */
    fun record(context: Context, medKey: String, time: String, status: MedicationLogStatus) {
        val date = LocalDate.now().toString()
        WearPrefs.setMedStatus(medKey, time, date, status)
        val log = MedicationLogDto(
            medicationId = medKey,
            date = date,
            scheduledTime = time,
            status = status,
            at = Instant.now().toString(),
        )
        Uplink.send(context, WearPaths.MED_LOG, nabizJson.encodeToString(MedicationLogDto.serializer(), log))
    }
}
