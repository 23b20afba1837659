/*
 * Unit tests for the watch-side rule logic: a heart-rate rule engine fed timed samples, its
 * night-band thresholds and "H:M" parsing, medication and water reminder scheduling, a rotary
 * page-turn gesture, a heart-rate downsampler and heart-rate zone bands. Each test builds a fresh
 * engine or helper and checks its output at chosen times, so the numbers in the assertions sit on
 * the edges of each rule. Engines made in one test share the `ids` counter through their id
 * lambda.
 */
package com.velvanix.wear.rules

import com.velvanix.shared.EventDto
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.MedicationDto
import com.velvanix.shared.WaterGoalDto
import com.velvanix.wear.hr.HrDownsampler
import com.velvanix.wear.ui.HrZone
import com.velvanix.wear.ui.HrZones
import com.velvanix.wear.ui.RotaryPageGesture
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    /**
     * Night rules are off and, as a later comment in this class states, a spikeDeltaBpm of 0
     * disables spikes, so only the duration rules act.
     */
    private val day = HrRulesDto(nightEnabled = false, spikeDeltaBpm = 0)
    private var ids = 0
    /**
     * The id supplier returns "e1", "e2" and so on in the order events are created, which is why
     * the first event below has id "e1". Times are read in UTC, so millisecond 0 is midnight.
     */
    private fun engine(rules: HrRulesDto = day) = RuleEngine(rules, ZoneOffset.UTC) { "e${++ids}" }

    /** Feeds (second, bpm) pairs; returns "TYPE@second note" for each event. */
    private fun RuleEngine.feed(vararg s: Pair<Int, Int>): List<String> = s.flatMap { (sec, bpm) ->
        evaluate(sec * 1000L, bpm).map { "${it.type}@$sec" + (it.note?.let { n -> " $n" } ?: "") }
    }

    /**
     * A reading of 130 from 10 s has lasted 59 s at 69 s, so nothing fires yet. At 70 s the span
     * is 60 s, which matches the 60 in the expected event.
     */
    @Test
    fun highFiresOnceAfterItsDurationAndReArmsOnlyAfterAFullCooldownOfNormalReadings() {
        val e = engine()
        // 80 -> 130 would be a spike, but spikeDeltaBpm 0 disables it.
        assertEquals(listOf<String>(), e.feed(0 to 80, 10 to 130, 69 to 130))
        // evaluate takes epoch milliseconds. 70_000 ms renders as 00:01:10 on the epoch day in
        // UTC.
        val ev = e.evaluate(70_000L, 131).single()
        assertEquals(EventDto("e1", ev.type, "1970-01-01T00:01:10Z", 131, 60), ev)
        // The breach at 150 restarts the cooldown (so 400-460 stays quiet), and so does the one at 400;
        // the breach at 770 completes 300 s of normal readings and so counts again.
        val quiet = e.feed(80 to 130, 90 to 80, 150 to 130, 200 to 80, 390 to 80, 400 to 130, 460 to 130)
        // The span from 470 to 770 is exactly 300 s of normal readings, so 770 opens a new
        // episode. At 829 that episode is still 1 s short of its duration.
        assertEquals(listOf<String>(), quiet + e.feed(470 to 80, 770 to 130, 829 to 130))
        // HR_HIGH fires at 830, 60 s after 770. The reading at 900 adds nothing because the
        // episode has already fired.
        assertEquals(listOf("HR_HIGH@830"), e.feed(830 to 130, 900 to 130))
    }

    @Test
    fun lateSamplesAreIgnoredAndAGapEndsTheEpisode() {
        val e = engine()
        // The 40 s sample is older than the 100 s one and is dropped. The episode starts at 110,
        // so at 169 it is one second short.
        assertEquals(listOf<String>(), e.feed(100 to 80, 40 to 130, 110 to 130, 169 to 130))
        assertEquals(listOf("HR_HIGH@170"), e.feed(170 to 130))
        val g = engine()
        assertEquals(listOf<String>(), g.feed(0 to 130, 961 to 130))
        assertEquals(listOf("HR_HIGH@1021"), g.feed(1021 to 130))
        assertEquals(listOf("HR_HIGH@960"), engine().feed(0 to 130, 960 to 130))
    }

    @Test
    fun exerciseSuppressesHighAndSpikeButNotLow() {
        // In exercise mode the 80→130 jump and the 70 s run at 130 both stay quiet. The 40 bpm run
        // still fires HR_LOW after 60 s.
        val e = engine(HrRulesDto(nightEnabled = false))
        e.exerciseMode = true
        assertEquals(listOf("HR_LOW@150"), e.feed(0 to 80, 10 to 130, 80 to 130, 90 to 40, 150 to 40))
    }

    @Test
    fun spikeComparesWithTheFarthestSampleInTheWindowBothWays() {
        val e = engine(HrRulesDto(nightEnabled = false, highBpm = 200, lowBpm = 30))
        // The oldest sample in the window is 80 at 0 s, so the delta is +45 rather than +25
        // against the 100 at 15 s.
        assertEquals(listOf("HR_SPIKE@30 delta:+45"), e.feed(0 to 80, 15 to 100, 30 to 125))
        // 400 s: the window has emptied; 700 s re-arms; 760 s compares with the sample exactly 60 s old.
        val fall = e.feed(400 to 125, 700 to 125, 760 to 80)
        assertEquals(listOf("HR_SPIKE@760 delta:-45"), fall)
        // 1461 is 61 s after 1400, so the 80 reading has left the window and 130 has nothing to
        // compare with.
        assertEquals(listOf<String>(), e.feed(1100 to 80, 1400 to 80, 1461 to 130))
    }

    @Test
    fun nightBandAppliesInsideAWrappingWindowOnly() {
        val e = engine(HrRulesDto(nightStart = "23:00", nightEnd = "7:00"))
        fun at(h: Int, m: Int) = (h * 3600L + m * 60) * 1000
        // The band's start is inclusive: 23:00 gets the night values. Its end is exclusive: 7:00
        // is already day, at 120/45.
        assertEquals(Thresholds(100, 40, true), e.thresholds(at(23, 0)))
        assertEquals(HrStatus.HIGH, e.statusFor(105, at(6, 59)))
        assertEquals(Thresholds(120, 45, false), e.thresholds(at(7, 0)))
        assertEquals(HrStatus.NORMAL, e.statusFor(105, at(22, 59)))
        // 105 is above only the night high of 100, so the default rules treat midnight as night.
        // With highDurationSec 0 the event fires on the first sample.
        assertEquals(listOf("HR_HIGH@0"), engine(HrRulesDto(highDurationSec = 0)).feed(0 to 105))
        val noon = LocalTime.NOON
        assertTrue(RuleEngine.isNight(noon, LocalTime.of(11, 0), LocalTime.of(13, 0)))
        assertFalse(RuleEngine.isNight(noon, LocalTime.of(13, 0), LocalTime.of(14, 0)))
        // When start equals end the window is empty, not a whole day.
        assertFalse(RuleEngine.isNight(noon, noon, noon))
    }

    @Test
    fun parseHmIsLenientButRejectsOutOfRange() {
        // Surrounding spaces and single-digit parts are accepted, and a seconds field is dropped
        // (23:59:30 gives 23:59).
        assertEquals(LocalTime.of(7, 5), RuleEngine.parseHm(" 7:5 "))
        assertEquals(LocalTime.of(23, 59), RuleEngine.parseHm("23:59:30"))
        // Each bad input is also the assertion's message, so a failure names the input that was
        // accepted.
        listOf(null, " ", "24:00", "12:60", "12", "ab:00", "-1:00").forEach { assertNull(it, RuleEngine.parseHm(it)) }
    }

    private val now = ZonedDateTime.of(2025, 3, 5, 10, 0, 0, 0, ZoneOffset.UTC) // a Wednesday
    private fun on(day: Int, h: Int, m: Int = 0) = ZonedDateTime.of(2025, 3, day, h, m, 0, 0, ZoneOffset.UTC)

    @Test
    fun nextMedOccurrenceHonoursTimeOfDayAndWeekdays() {
        fun med(vararg days: Int, active: Boolean = true) = MedicationDto(name = "A", times = listOf(), daysOfWeek = days.toList(), active = active)
        // Both cases use an empty weekday list, and both pick the next day. 11:00 is still ahead
        // today. 10:00 equals now, so it rolls to tomorrow.
        assertEquals(on(5, 11), Schedules.nextMedOccurrence(med(), "11:00", now))
        assertEquals(on(6, 10), Schedules.nextMedOccurrence(med(), "10:00", now))
        // Weekdays are ISO numbers. Day 5 is Friday (the 7th) and day 3 is Wednesday. Because
        // 09:00 has already passed on this Wednesday, med(3) goes a full week ahead, to the 12th.
        assertEquals(on(7, 9), Schedules.nextMedOccurrence(med(5), "09:00", now))
        assertEquals(on(12, 9), Schedules.nextMedOccurrence(med(3), "09:00", now))
        assertNull(Schedules.nextMedOccurrence(med(active = false), "11:00", now))
    }

    @Test
    fun nextWaterReminderFollowsTheGridFromStartWithAnInclusiveEnd() {
        val g = WaterGoalDto(reminderIntervalMin = 120, reminderStart = "08:00", reminderEnd = "12:00")
        // The interval of 120 from 08:00 gives the grid 08:00, 10:00 and 12:00. The end is
        // inclusive, so 12:00 is reachable from 11:00, while a request at exactly 12:00 rolls to
        // 08:00 the next day.
        assertEquals(on(5, 8), Schedules.nextWaterReminder(g, on(5, 7, 59)))
        assertEquals(on(5, 10), Schedules.nextWaterReminder(g, on(5, 8, 30)))
        assertEquals(on(5, 12), Schedules.nextWaterReminder(g, on(5, 11)))
        assertEquals(on(6, 8), Schedules.nextWaterReminder(g, on(5, 12)))
        // A disabled goal, a zero interval, a window crossing midnight and an empty window each
        // give null.
        listOf(
            g.copy(reminderEnabled = false), g.copy(reminderIntervalMin = 0),
            g.copy(reminderStart = "22:00", reminderEnd = "06:00"), g.copy(reminderEnd = "08:00"),
        ).forEach { assertNull(it.toString(), Schedules.nextWaterReminder(it, now)) }
    }

    @Test
    fun rotaryTurnsPagesOnlyOnASteadyTurnAwayFromAListScroll() {
        val r = RotaryPageGesture(90f, 350L)
        // 50 + 40 reaches the threshold of 90 and turns one page forward.
        assertEquals(listOf(0, 1), listOf(50f, 40f).map { r.onUnconsumed(it, 0L) })
        // A reversal restarts the sum from the reversing delta: after 60, the -60 and then -30
        // reach -90 and turn one page back.
        assertEquals(listOf(0, 0, -1), listOf(60f, -60f, -30f).map { r.onUnconsumed(it, 10L) })
        r.onListScrolled(1000L)
        // A list scroll at 1000 blocks turns for 350 ms. Even 200 at 1349 is ignored and not added
        // to the sum.
        assertEquals(0, r.onUnconsumed(200f, 1349L))
        // From 1350 turns count again, and 60 + 30 reaches 90.
        assertEquals(listOf(0, 1), listOf(60f, 30f).map { r.onUnconsumed(it, 1350L) })
    }

    @Test
    fun downsamplerKeepsOnePerIntervalAllWithinAHoldAndEarlierSamples() {
        val d = HrDownsampler(10_000L, 5_000L)
        // With a 10 s interval, 0 and 10_000 are kept, while 4_000 and 19_999 fall inside an
        // interval already used.
        val kept = listOf(0L, 4_000L, 10_000L, 19_999L).map { d.accept(it) }
        assertEquals(listOf(true, false, true, false), kept)
        assertTrue(d.accept(20_000L, forceKeep = true))
        // 25_000 is within the 5 s hold after the forced keep at 20_000 and is kept. 26_000 is
        // past the hold and dropped. 15_000 is earlier than the last kept sample and is kept.
        assertEquals(listOf(true, false, true), listOf(25_000L, 26_000L, 15_000L).map { d.accept(it) })
    }

    @Test
    fun hrZonesSplitTheScaleWithoutGaps() {
        val z = HrZones(50, 120)
        // With bounds 50 and 120, NORMAL is 50..107, ELEVATED is 108..119 and VERY_HIGH starts at
        // 120.
        val zones = listOf(49, 50, 107, 108, 119, 120).map { z.zoneOf(it) }
        assertEquals(listOf(HrZone.LOW, HrZone.NORMAL, HrZone.NORMAL, HrZone.ELEVATED, HrZone.ELEVATED, HrZone.VERY_HIGH), zones)
        assertEquals(101, HrZones(100, 105).elevatedFrom)
        // fraction is clamped, so 400 maps to 1.
        assertEquals(listOf(0f, 0.5f, 1f), listOf(0, 110, 400).map { z.fraction(it) })
        val s = z.segments().map { it.second }
        assertEquals(0f, s.first().start)
        assertEquals(1f, s.last().endInclusive)
        // Neighbouring segments share their boundary value, so the bar from 0 to 1 has no gaps.
        s.zipWithNext().forEach { (a, b) -> assertEquals(a.endInclusive, b.start) }
    }
}
