package com.velvanix.wear.rules

import com.velvanix.shared.MedicationDto
import com.velvanix.shared.WaterGoalDto
import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * Pure scheduling math (no Android): given a medication/goal and the current time, when is
 * the next reminder due. All times are wall-clock [ZonedDateTime] in the zone of `now`.
 */
object Schedules {

    /** Whether [med] is due on [date] (active + day-of-week matches; empty days → every day). */
    fun isDueOn(med: MedicationDto, date: LocalDate): Boolean =
        med.active && (med.daysOfWeek.isEmpty() || date.dayOfWeek.value in med.daysOfWeek)

    /**
     * Next moment med [time] ("HH:mm") is due, strictly after [now]: today at [time] if not yet
     * passed, otherwise the same time on the next matching day. Null if unparseable or the med
     * is inactive. Looks ahead a week to honour day-of-week selectors.
     */
    fun nextMedOccurrence(med: MedicationDto, time: String, now: ZonedDateTime): ZonedDateTime? {
        if (!med.active) return null
        val t = RuleEngine.parseHm(time) ?: return null
        // The range 0..7 covers eight days. A med due only on today's weekday, with today's time
        // already passed, resolves to the same weekday next week.
        for (d in 0L..7L) {
            val date = now.toLocalDate().plusDays(d)
            if (!isDueOn(med, date)) continue
            val candidate = date.atTime(t).atZone(now.zone)
            if (candidate.isAfter(now)) return candidate
        }
        return null
    }

    /**
     * Next water-goal reminder strictly after [now] from the start-anchored grid
     * `start, start+interval, start+2·interval, …` clipped to `[reminderStart, reminderEnd]`.
     * Null if reminders are off, the goal is invalid, or no ping remains today/tomorrow.
     */
    fun nextWaterReminder(goal: WaterGoalDto, now: ZonedDateTime): ZonedDateTime? {
        // A non-positive interval would never advance t in the loop below.
        if (!goal.reminderEnabled || goal.reminderIntervalMin <= 0) return null
        val start = RuleEngine.parseHm(goal.reminderStart) ?: return null
        val end = RuleEngine.parseHm(goal.reminderEnd) ?: return null
        // Windows that cross midnight are rejected, and so is start equal to end.
        if (!start.isBefore(end)) return null

        // Tomorrow's scan restarts at start, so the first ping after today's window is always
        // tomorrow at start.
        for (d in 0L..1L) {
            val date = now.toLocalDate().plusDays(d)
            var t = date.atTime(start).atZone(now.zone)
            // End is inclusive. Example: start 08:00, interval 90, end 12:00 gives 08:00, 09:30
            // and 11:00. The date check stops a step that rolls past midnight.
            while (t.toLocalDate() == date && !t.toLocalTime().isAfter(end)) {
                if (t.isAfter(now)) return t
                t = t.plusMinutes(goal.reminderIntervalMin.toLong())
            }
        }
        return null
    }
}
