/*
 * Builds outbound EventDto messages for rule events, OK confirmations, SOS and exercise start/end,
 * serializes them with nabizJson and hands them to Uplink on the EVENT path. Each new event gets a
 * random UUID as clientEventId and the current time. Rule events and SOS go out with the cached
 * location, then LocationHelper.sendFreshAsync sends a fresh position separately. Exercise-mode
 * changes update WearPrefs and HrPipeline before their event is sent.
 */
package com.velvanix.wear.events

import android.content.Context
import com.velvanix.shared.EventDto
import com.velvanix.shared.EventType
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.AppScope
import com.velvanix.wear.alarm.AlarmNotifier
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.location.LocationHelper
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/** Outbound-Event-Fabrik: Regel-Events, OK/SOS, Übungs-Start/-Ende. */
object EventSender {
    /**
     * Instant.toString yields ISO-8601 text in UTC, the format every event's at field gets here.
     */
    private fun now() = Instant.now().toString()

    fun send(context: Context, event: EventDto) {
        Uplink.send(context, WearPaths.EVENT, nabizJson.encodeToString(EventDto.serializer(), event))
    }

    /** Regel-Event: fehlenden Standort ergänzen, senden und lokal alarmieren. */
    fun onRuleEvent(context: Context, event: EventDto) {
        // Only a missing location is filled in; a location already on the rule event is kept.
        val stamped = if (event.location == null) {
            event.copy(location = LocationHelper.cached())
        } else {
            event
        }
        send(context, stamped)
        // The local alarm shows the same stamped event that was sent.
        AlarmNotifier.show(context, stamped)
        // Frischer Standort kommt asynchron nach.
        LocationHelper.sendFreshAsync(context)
    }

    /** OK_CONFIRMED zu einem vorherigen Event senden. */
    fun sendOkConfirmed(context: Context, relatedClientEventId: String?) {
        send(
            context,
            EventDto(
                clientEventId = UUID.randomUUID().toString(),
                type = EventType.OK_CONFIRMED,
                at = now(),
                bpm = WearPrefs.lastBpm.value,
                relatedClientEventId = relatedClientEventId,
            ),
        )
    }

    private fun sosEvent() = EventDto(
        clientEventId = UUID.randomUUID().toString(),
        type = EventType.SOS,
        at = now(),
        bpm = WearPrefs.lastBpm.value,
        location = LocationHelper.cached(),
    )

    /** SOS fire-and-forget mit Standort-Sofortpfad. */
    fun sendSos(context: Context) {
        send(context, sosEvent())
        LocationHelper.sendFreshAsync(context)
    }

    /**
     * SOS per sendOrQueue versenden und bis zu [waitMs] auf das Ergebnis warten.
     * Liefert das Ergebnis von sendOrQueue, bei Zeitüberschreitung false. Der
     * Standort wird parallel frisch geholt.
     */
    suspend fun sendSosAndWait(context: Context, waitMs: Long = 8000L): Boolean {
        // The application context is taken because the async block runs in AppScope and can
        // outlive the caller's context.
        val app = context.applicationContext
        // The send runs in AppScope, not the caller's scope, so the timeout below only stops the
        // waiting, not the send itself.
        val result = AppScope.async {
            Uplink.sendOrQueue(app, WearPaths.EVENT, nabizJson.encodeToString(EventDto.serializer(), sosEvent()))
        }
        // Standortholung parallel starten.
        LocationHelper.sendFreshAsync(app)
        // On timeout withTimeoutOrNull returns null, which becomes false; with the default 8000
        // ms, a send taking 10 s returns false even if it later succeeds.
        return withTimeoutOrNull(waitMs) { result.await() } ?: false
    }

    fun setExerciseMode(context: Context, on: Boolean) {
        // An unchanged mode returns early, so no pref write, no engine update and no repeated
        // EXERCISE_START or EXERCISE_END event.
        if (WearPrefs.exerciseMode.value == on) return
        // Prefs are written first, because HrPipeline reads exerciseMode from WearPrefs when it
        // builds its engine lazily.
        WearPrefs.setExerciseMode(on)
        HrPipeline.onExerciseModeChanged(on)
        send(
            context,
            EventDto(
                clientEventId = UUID.randomUUID().toString(),
                type = if (on) EventType.EXERCISE_START else EventType.EXERCISE_END,
                at = now(),
                bpm = WearPrefs.lastBpm.value,
            ),
        )
    }
}
