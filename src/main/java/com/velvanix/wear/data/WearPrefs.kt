package com.velvanix.wear.data

import android.content.Context
import android.content.SharedPreferences
import com.velvanix.shared.DisplaySettings
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.LocationDto
import com.velvanix.shared.LocationSource
import com.velvanix.shared.MedicationDto
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.shared.WaterGoalDto
import com.velvanix.shared.nabizJson
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Watch-side store: the threshold rules, medication list, water goal and
 * display settings pushed by the phone, the latest BPM, the exercise mode,
 * daily water / medication progress, steps and the last location.
 * JSON-serialized via the shared nabizJson.
 */
object WearPrefs {
    private const val FILE = "velvanix_wear"
    private const val K_RULES = "rules"
    private const val K_MEDS = "meds"
    private const val K_LAST_BPM = "last_bpm"
    private const val K_LAST_BPM_AT = "last_bpm_at"
    private const val K_EXERCISE = "exercise"
    private lateinit var sp: SharedPreferences

    // Time of the last BPM write; writes are throttled (see setLastBpm)
    private var lastBpmPersistAt = 0L

    private val _rules = MutableStateFlow(HrRulesDto())
    val rules: StateFlow<HrRulesDto> = _rules
    private val _meds = MutableStateFlow<List<MedicationDto>>(emptyList())
    val medications: StateFlow<List<MedicationDto>> = _meds

    // Latest BPM shown on the idle screen.
    private val _lastBpm = MutableStateFlow<Int?>(null)
    val lastBpm: StateFlow<Int?> = _lastBpm
    private val _lastBpmAt = MutableStateFlow(0L)
    val lastBpmAt: StateFlow<Long> = _lastBpmAt

    /**
     * Returns null for a null, blank or unparseable payload, so callers either fall back to a
     * default or reject the push.
     */
    private fun <T> decode(json: String?, block: (String) -> T): T? = json.takeIf { it?.isNotBlank() == true }
        ?.let {
            try {
                block(it)
            } catch (e: Exception) {
                null
            }
        }

    fun init(context: Context) {
        // Repeat calls are no-ops. Every other member reads sp, so init must run first or the
        // lateinit access throws.
        if (::sp.isInitialized) return
        sp = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        _rules.value = decode(sp.getString(K_RULES, null)) { nabizJson.decodeFromString<HrRulesDto>(it) } ?: HrRulesDto()
        _meds.value = decode(sp.getString(K_MEDS, null)) {
            nabizJson.decodeFromString(ListSerializer(MedicationDto.serializer()), it)
        } ?: emptyList()
        _waterGoal.value = decode(sp.getString(K_WATER_GOAL, null)) {
            nabizJson.decodeFromString<WaterGoalDto>(it)
        } ?: WaterGoalDto()
        _display.value = decode(sp.getString(K_DISPLAY, null)) {
            nabizJson.decodeFromString<DisplaySettings>(it)
        } ?: DisplaySettings()
        _exercise.value = sp.getBoolean(K_EXERCISE, false)
        // The -1 default marks "never stored", and any non-positive value is read back as no
        // reading.
        _lastBpm.value = sp.getInt(K_LAST_BPM, -1).takeIf { it > 0 }
        _lastBpmAt.value = sp.getLong(K_LAST_BPM_AT, 0L)
        refreshDaily()
    }

    // ── Daily progress (water intake + medication taken) ─────────────────────
    // Owned by the watch (the user logs it on the watch), the opposite direction
    // to rules/meds. Both are reset to "today" lazily whenever the stored date
    // differs, so a new day starts clean without a background reset job.
    private const val K_WATER_DATE = "water_date"
    private const val K_WATER_COUNT = "water_count"
    private const val K_MEDLOG_DATE = "medlog_date"
    private const val K_MEDLOG = "medlog" // Map<"medKey|time", MedicationLogStatus>

    private val _waterToday = MutableStateFlow(0)
    val waterToday: StateFlow<Int> = _waterToday
    private val _medLog = MutableStateFlow<Map<String, MedicationLogStatus>>(emptyMap())
    val medLogToday: StateFlow<Map<String, MedicationLogStatus>> = _medLog

    /**
     * Uses the device's default time zone, so the day rolls over at local midnight.
     */
    private fun today(): String = LocalDate.now().toString()

    /** Re-derive the in-memory StateFlows from prefs (lazily discards stale days). */
    fun refreshDaily() {
        val d = today()
        _waterToday.value = if (sp.getString(K_WATER_DATE, null) == d) sp.getInt(K_WATER_COUNT, 0) else 0
        _medLog.value = if (sp.getString(K_MEDLOG_DATE, null) == d) {
            decode(sp.getString(K_MEDLOG, null)) {
                nabizJson.decodeFromString(MapSerializer(String.serializer(), MedicationLogStatus.serializer()), it)
            } ?: emptyMap()
        } else {
            emptyMap()
        }
    }

    // True once the phone has pushed rules or medications.
    fun hasPhoneConfig(): Boolean = sp.contains(K_RULES) || sp.contains(K_MEDS)

    fun setRulesJson(json: String): HrRulesDto? {
        // The JSON is parsed before anything is stored, so a malformed push leaves the previous
        // rules on disk and in the flow.
        val r = decode(json) { nabizJson.decodeFromString<HrRulesDto>(it) } ?: return null
        sp.edit().putString(K_RULES, json).apply()
        _rules.value = r
        return r
    }

    /**
     * Same rule as setRulesJson: nothing is written unless the list parses.
     */
    fun setMedicationsJson(json: String): List<MedicationDto>? {
        val l = decode(json) {
            nabizJson.decodeFromString(ListSerializer(MedicationDto.serializer()), it)
        } ?: return null
        sp.edit().putString(K_MEDS, json).apply()
        _meds.value = l
        return l
    }

    private const val K_WATER_GOAL = "water_goal"
    private const val K_DISPLAY = "display"
    private val _waterGoal = MutableStateFlow(WaterGoalDto())
    val waterGoal: StateFlow<WaterGoalDto> = _waterGoal
    private val _display = MutableStateFlow(DisplaySettings())
    val display: StateFlow<DisplaySettings> = _display
    private const val K_LAST_STEP_AT = "last_step_at"
    // Epoch-ms of the last step data sent to the phone.
    private const val K_STEPS_SENT_AT = "steps_sent_at"
    // Today's step total, naturally reset on a new day.
    private const val K_STEPS_DATE = "steps_date"
    private const val K_STEPS = "steps"
    private const val K_LOC = "last_location"

    // Exercise mode flag, persisted across restarts.
    private val _exercise = MutableStateFlow(false)
    val exerciseMode: StateFlow<Boolean> = _exercise

    fun setWaterGoalJson(json: String): WaterGoalDto? {
        val g = decode(json) { nabizJson.decodeFromString<WaterGoalDto>(it) } ?: return null
        sp.edit().putString(K_WATER_GOAL, json).apply()
        _waterGoal.value = g
        return g
    }

    fun setDisplayJson(json: String): DisplaySettings? {
        val d = decode(json) { nabizJson.decodeFromString<DisplaySettings>(it) } ?: return null
        sp.edit().putString(K_DISPLAY, json).apply()
        _display.value = d
        return d
    }

    fun setExerciseMode(on: Boolean) {
        sp.edit().putBoolean(K_EXERCISE, on).apply()
        _exercise.value = on
    }

    fun setLastBpm(bpm: Int, atMs: Long) {
        _lastBpm.value = bpm
        _lastBpmAt.value = atMs
        // Persist coarsely so that not every sample causes a flash write.
        if (atMs - lastBpmPersistAt > 30_000L) { // throttle to at most one write per 30 s
            lastBpmPersistAt = atMs
            sp.edit().putInt(K_LAST_BPM, bpm).putLong(K_LAST_BPM_AT, atMs).apply()
        }
    }

    // ── Write actions (watch is the source of truth for these) ───────────────

    /** Adds one glass to today's count (resetting first if the day rolled over). */
    fun addWaterGlass(): Int {
        // Refreshing first drops a count left from an earlier day, so the increment starts from 0
        // after a rollover.
        refreshDaily()
        val n = _waterToday.value + 1
        // The date is written with the count so refreshDaily can tell which day the count belongs
        // to.
        sp.edit().putString(K_WATER_DATE, today()).putInt(K_WATER_COUNT, n).apply()
        _waterToday.value = n
        return n
    }

    fun medLogKey(medKey: String, time: String) = "$medKey|$time"

    /** Persists a status for a medication slot today. */
    fun setMedStatus(medKey: String, time: String, date: String, status: MedicationLogStatus) {
        // Dates are compared as ISO strings such as 2024-01-31 from LocalDate.toString. Any other
        // date, or another format, is ignored.
        if (date != today()) return // only today's log is kept
        // Refreshing first keeps a stale map from an earlier day from being merged into today's
        // log.
        refreshDaily()
        val map = _medLog.value.toMutableMap()
        map[medLogKey(medKey, time)] = status
        val json = nabizJson.encodeToString(
            MapSerializer(String.serializer(), MedicationLogStatus.serializer()),
            map,
        )
        sp.edit().putString(K_MEDLOG_DATE, today()).putString(K_MEDLOG, json).apply()
        _medLog.value = map
    }

    fun medStatus(medKey: String, time: String, date: String): MedicationLogStatus? {
        if (date != today()) return null
        refreshDaily()
        return _medLog.value[medLogKey(medKey, time)]
    }

    // ── Medication check alarms ──
    // Request codes of the medication-check alarms currently booked on this
    // watch, stored as a StringSet.
    private const val K_MED_CODES = "med_alarm_codes"

    /**
     * SharedPreferences has no integer set, so codes are stored as strings. Entries that don't
     * parse are dropped.
     */
    fun medAlarmCodes(): Set<Int> = sp.getStringSet(K_MED_CODES, emptySet())
        ?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()

    fun setMedAlarmCodes(codes: Set<Int>) {
        sp.edit().putStringSet(K_MED_CODES, codes.map { it.toString() }.toSet()).apply()
    }

    // ── Passive steps ──

    /**
     * Records the running today-steps total. Resets to 0 when the date rolls
     * over, and bumps [K_LAST_STEP_AT] only when the count actually advanced.
     */
    fun setStepsToday(steps: Long, nowMs: Long) {
        val d = today()
        // After a rollover the base is 0, so any positive count on a new day counts as movement. A
        // count at or below the stored total does not move K_LAST_STEP_AT.
        val base = if (sp.getString(K_STEPS_DATE, null) == d) sp.getLong(K_STEPS, 0L) else 0L
        val e = sp.edit().putString(K_STEPS_DATE, d).putLong(K_STEPS, steps)
        if (steps > base) e.putLong(K_LAST_STEP_AT, nowMs) // genuine movement
        e.apply()
    }

    /** Triple(todayDate, steps, lastStepAtEpochMs). */
    fun stepsToday(): Triple<String, Long, Long> {
        val d = today()
        // A total stored under an earlier date reads as 0, while the last-step time is returned
        // whatever its date.
        val n = if (sp.getString(K_STEPS_DATE, null) == d) sp.getLong(K_STEPS, 0L) else 0L
        return Triple(d, n, sp.getLong(K_LAST_STEP_AT, 0L))
    }

    fun getStepsSentAt(): Long = sp.getLong(K_STEPS_SENT_AT, 0L)

    fun setStepsSentAt(v: Long) = sp.edit().putLong(K_STEPS_SENT_AT, v).apply()

    // ── Location ─────────────────────────────────────────────────────────────

    /** Caches the latest fix, without its address. */
    fun saveLocation(loc: LocationDto) {
        // The address is removed before storing, so it never reaches disk.
        sp.edit().putString(K_LOC, nabizJson.encodeToString(LocationDto.serializer(), loc.copy(address = null))).apply()
    }

    fun lastLocation(): LocationDto? = decode(sp.getString(K_LOC, null)) { nabizJson.decodeFromString<LocationDto>(it) }
        ?.copy(source = LocationSource.WATCH, address = null)

    /**
     * -1 stands for unknown, so a missing key also reads as null.
     */
    fun getOnBody(): Boolean? = when (sp.getInt("on_body", -1)) {
        1 -> true
        0 -> false
        else -> null
    }

    fun setOnBody(v: Boolean?) {
        sp.edit().putInt("on_body", when (v) { true -> 1; false -> 0; null -> -1 }).apply()
    }

    // Whether the phone is reachable. When not, watch→phone sync can't land,
    // so the UI shows an offline cue. In-memory only.
    private val _phoneConnected = MutableStateFlow(false)
    val phoneConnected: StateFlow<Boolean> = _phoneConnected

    fun setPhoneConnected(connected: Boolean) {
        _phoneConnected.value = connected
    }

    // ── Permission-wizard "skipped" steps ──
    // Watch-local; stored as a StringSet of step tags.
    fun isPermissionStepSkipped(step: String): Boolean =
        sp.getStringSet("perm_skipped", emptySet())?.contains(step) == true

    fun skipPermissionStep(step: String) {
        val current = sp.getStringSet("perm_skipped", emptySet()) ?: emptySet()
        // The set returned by getStringSet must not be modified, so `current + step` builds a new
        // set. Skipping a step twice stores it once.
        sp.edit().putStringSet("perm_skipped", current + step).apply()
    }
}
