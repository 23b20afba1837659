/*
 * Holds the main pager, its pages and the small layout pieces these pages share with the alarm,
 * cheer and medication screens. Each *Screen collects flows from WearPrefs, OrgPrefs or HrPipeline
 * and hands plain values to a stateless *Content function. Taps go back out through EventSender,
 * MedScheduler, WaterLogger or an intent. MainPager provides the page scroll list that each
 * PageList registers with. SOS keeps its own phase machine: a held press fills a ring, a
 * five-second countdown follows, and then the alert is sent.
 */
package com.velvanix.wear.ui

import android.content.Intent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.ScalingLazyListScope
import androidx.wear.compose.foundation.lazy.items
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text
import com.velvanix.shared.BatteryMode
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.wear.R
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.events.EventSender
import com.velvanix.wear.hr.HeartRateMonitorService
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.meds.MedScheduler
import com.velvanix.wear.org.AppMode
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.residentLine
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.rules.RuleEngine
import com.velvanix.wear.rules.Schedules
import com.velvanix.wear.ui.components.BigButton
import com.velvanix.wear.ui.components.ButtonKind
import com.velvanix.wear.ui.components.NbIcons
import com.velvanix.wear.ui.components.SmallText
import com.velvanix.wear.ui.theme.NabizTheme
import com.velvanix.wear.ui.theme.outline
import com.velvanix.wear.water.WaterLogger
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Wraps detectTapGestures so the caller receives a plain awaitRelease with no result to check.
 */
private suspend fun PointerInputScope.detectSosPress(onPress: suspend (awaitRelease: suspend () -> Unit) -> Unit) {
    // awaitRelease returns on a release or a cancelled gesture alike, because the Boolean from
    // tryAwaitRelease is dropped.
    detectTapGestures(onPress = { onPress { tryAwaitRelease() } })
}

/**
 * Used both when the phase returns to IDLE and when a press is released early.
 */
private suspend fun snapSosHoldToZero(hold: Animatable<Float, AnimationVector1D>) = hold.snapTo(0f)

// Fills the hold progress over three seconds, then moves on to the countdown.
private suspend fun runSosHold(hold: Animatable<Float, AnimationVector1D>, phase: MutableState<SosPhase>) {
    // If this coroutine is cancelled mid-fill, animateTo throws and the phase never becomes
    // COUNTDOWN.
    hold.animateTo(1f, tween(3000, easing = LinearEasing))
    // Changing the phase restarts SosScreen's LaunchedEffect keyed on it, which starts the
    // countdown.
    phase.value = SosPhase.COUNTDOWN
}

// ── Shared page pieces (also used by the alarm, cheer and medication screens) ──

/** A page's scrolling list; its state is registered so the crown scrolls it before paging. */
@Composable
internal fun PageList(content: ScalingLazyListScope.() -> Unit) {
    // Remembered per call site, so each page keeps its own scroll position across recompositions.
    val state = rememberScalingLazyListState()
    RegisterPageScroll(state)
    ScalingLazyColumn(
        modifier = Modifier.fillMaxSize().background(NabizTheme.colors.background),
        state = state,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        // The crown is handled once, by the pager (rememberRotaryPaging), not by each list.
        rotaryScrollableBehavior = null,
        content = content,
    )
}

/**
 * Full-width centred bold title; color defaults to the theme text colour.
 */
@Composable
internal fun PageTitle(text: String, color: Color = NabizTheme.colors.text) {
    Text(
        text,
        Modifier.fillMaxWidth(),
        color = color,
        fontSize = NabizTheme.type.title,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

@Composable
internal fun PageIcon(icon: ImageVector, tint: Color) {
    // contentDescription is null, so screen readers skip the icon.
    Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(28.dp))
}

/** The page's one large figure: bpm, glasses, countdown seconds. */
@Composable
internal fun BigFigure(text: String, color: Color = NabizTheme.colors.text) {
    // At 2.4 times the title size, the figure dominates the page.
    Text(text, color = color, fontSize = NabizTheme.type.title * 2.4f, fontWeight = FontWeight.ExtraBold)
}

/** The main pages side by side; each page learns its index so its list can register for the crown. */
@Composable
fun MainPager(pagerState: PagerState, modifier: Modifier = Modifier, content: @Composable (Int) -> Unit) {
    // The first value is chained into the pager's modifier; the second is provided to every page
    // through LocalPageScrolls.
    val (rotary, scrolls) = rememberRotaryPaging(pagerState)
    CompositionLocalProvider(LocalPageScrolls provides scrolls) {
        HorizontalPager(
            state = pagerState,
            modifier = modifier.fillMaxSize().background(NabizTheme.colors.background).then(rotary),
        ) { page ->
            PageScope(page) { content(page) }
        }
    }
}

// ── Home ──

@Composable
fun HomeScreen(sensorsAllowed: Boolean, onRequestSensors: () -> Unit) {
    val context = LocalContext.current
    val hr by WearPrefs.lastBpm.collectAsState()
    val at by WearPrefs.lastBpmAt.collectAsState()
    val rules by WearPrefs.rules.collectAsState()
    val status by HrPipeline.status.collectAsState()
    val measuring by WearPrefs.exerciseMode.collectAsState()
    val mode by OrgPrefs.mode.collectAsState()
    val info by OrgPrefs.info.collectAsState()
    // The flags Uplink.isReachable reads: the phone in personal mode, the org API in org mode.
    val phoneConnected by WearPrefs.phoneConnected.collectAsState()
    val orgOnline by OrgPrefs.online.collectAsState()
    // The band active now (night or day), as on the tile.
    val th = RuleEngine(rules).thresholds(System.currentTimeMillis())
    HomeContent(
        hr = hr,
        zones = HrZones(th.low, th.high),
        status = status,
        lastSync = lastSeen(at),
        measuring = measuring,
        sensorAvailable = sensorsAllowed,
        online = if (mode == AppMode.ORG) orgOnline else phoneConnected,
        orgInfo = if (mode == AppMode.ORG) {
            // The resident line is built only in org mode; residentLine can still return null,
            // which hides the line.
            residentLine(info.residentName, info.room, stringResource(R.string.org_room))
        } else null,
        onRequestSensors = onRequestSensors,
        // MainActivity is singleTop: this reaches onNewIntent, which scrolls the pager to SOS.
        onSos = {
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .putExtra(MainActivity.EXTRA_SCREEN, MainActivity.SCREEN_SOS),
            )
        },
    )
}

/** Age of the last reading; "" when there has been none. */
@Composable
private fun lastSeen(at: Long): String {
    // at is an epoch-millisecond time, and 0 marks that no reading has been stored.
    if (at == 0L) return ""
    // Whole minutes elapsed, clamped at zero if the stored time is ahead of the clock. E.g. 150
    // 000 ms gives 2, and 7 200 000 ms gives 120.
    val min = ((System.currentTimeMillis() - at) / 60_000L).coerceAtLeast(0L).toInt()
    return when {
        min < 1 -> stringResource(R.string.last_seen_now)
        // From 60 minutes on, the hour count is min / 60 rounded down, so 119 minutes still reads
        // as 1 hour and 120 as 2.
        min < 60 -> stringResource(R.string.last_seen_min, min)
        else -> stringResource(R.string.last_seen_hour, min / 60)
    }
}

@Composable
fun HomeContent(
    hr: Int?,
    zones: HrZones,
    status: HrStatus,
    lastSync: String,
    measuring: Boolean,
    sensorAvailable: Boolean,
    online: Boolean = true,
    orgInfo: String? = null,
    onRequestSensors: () -> Unit = {},
    onSos: () -> Unit,
) {
    val c = NabizTheme.colors
    // With no reading, the no-reading string appears in both the figure and its spoken
    // description.
    val bpmText = hr?.toString() ?: stringResource(R.string.bpm_none)
    val hrCd = stringResource(R.string.hr_cd, bpmText)
    // HIGH and LOW share the urgent colour; UNKNOWN is dimmed.
    val (statusText, statusColor) = when (status) {
        HrStatus.NORMAL -> stringResource(R.string.status_normal) to c.normal
        HrStatus.HIGH -> stringResource(R.string.status_high) to c.urgent
        HrStatus.LOW -> stringResource(R.string.status_low) to c.urgent
        HrStatus.UNKNOWN -> stringResource(R.string.status_unknown) to c.textDim
    }
    PageList {
        // In org mode the resident line comes first, above the heart icon.
        if (orgInfo != null) item { SmallText(orgInfo, maxLines = 1, color = c.text) }
        item { PageIcon(NbIcons.Heart, c.heart) }
        item {
            // Read out as one phrase rather than "72" and "bpm" apart.
            Row(Modifier.clearAndSetSemantics { contentDescription = hrCd }, verticalAlignment = Alignment.Bottom) {
                BigFigure(bpmText)
                Text(
                    stringResource(R.string.bpm_unit),
                    Modifier.padding(start = 4.dp, bottom = 10.dp),
                    color = c.textDim,
                    fontSize = NabizTheme.type.small,
                )
            }
        }
        item { Text(statusText, color = statusColor, fontSize = NabizTheme.type.body, fontWeight = FontWeight.SemiBold) }
        item { ZoneBar(hr, zones) }
        // An empty lastSync, meaning no reading yet, hides the line.
        if (lastSync.isNotEmpty()) item { SmallText(lastSync, maxLines = 1) }
        // What is sent now waits in the outbox until the link is back.
        if (!online) item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(NbIcons.WifiOff, stringResource(R.string.offline_cd), tint = c.warning, modifier = Modifier.size(16.dp))
                Text(stringResource(R.string.offline_short), Modifier.padding(start = 4.dp), color = c.warning, fontSize = NabizTheme.type.small)
            }
        }
        // measuring comes from WearPrefs.exerciseMode, so the chip mirrors the sport page's
        // toggle.
        if (measuring) item {
            Row(
                Modifier.background(c.surface, CircleShape).outline(c, CircleShape).padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(NbIcons.Run, contentDescription = null, tint = c.sport, modifier = Modifier.size(16.dp))
                Text(stringResource(R.string.sport_chip), Modifier.padding(start = 4.dp), color = c.sport, fontSize = NabizTheme.type.small)
            }
        }
        // Without sensor permission the page asks for it in place, through onRequestSensors.
        if (!sensorAvailable) {
            item { SmallText(stringResource(R.string.perm_needed), color = c.warning) }
            item { BigButton(stringResource(R.string.btn_allow), onRequestSensors, icon = NbIcons.Sensors) }
        }
        // Pressing here sends nothing; in HomeScreen, onSos only brings up the SOS page, where the
        // hold starts.
        item { BigButton(stringResource(R.string.sos_label), onSos, kind = ButtonKind.DANGER) }
    }
}

/** The zones laid over [HrZones.min]..[HrZones.max], with a dot at the reading. */
@Composable
private fun ZoneBar(hr: Int?, zones: HrZones) {
    val c = NabizTheme.colors
    Canvas(Modifier.fillMaxWidth(0.8f).height(10.dp)) {
        // y is the vertical centre. As the stroke width it makes the bar half the canvas height
        // thick, and as the radius it makes the dot exactly as tall as the canvas.
        val y = size.height / 2
        // segments() gives each zone with its range as fractions from 0 to 1, which are scaled to
        // pixels by size.width.
        for ((zone, range) in zones.segments()) {
            val color = when (zone) {
                HrZone.LOW -> c.zoneLow
                HrZone.NORMAL -> c.zoneNormal
                HrZone.ELEVATED -> c.zoneHigh
                HrZone.VERY_HIGH -> c.zoneVeryHigh
            }
            drawLine(color, Offset(range.start * size.width, y), Offset(range.endInclusive * size.width, y), strokeWidth = y)
        }
        // fraction(hr) places the dot on the same 0 to 1 scale; with no reading no dot is drawn.
        if (hr != null) drawCircle(c.text, radius = y, center = Offset(zones.fraction(hr) * size.width, y))
    }
}

// ── Medication ──

@Composable
fun MedsScreen() {
    val context = LocalContext.current
    val meds by WearPrefs.medications.collectAsState()
    val log by WearPrefs.medLogToday.collectAsState()
    val today = LocalDate.now()
    // Only medicines for which Schedules.isDueOn holds today contribute doses, one per listed
    // time.
    val doses = meds.filter { Schedules.isDueOn(it, today) }.flatMap { med ->
        val medKey = med.id ?: med.name
        med.times.map { time ->
            val key = WearPrefs.medLogKey(medKey, time)
            // log[key] is null when the log has no entry for that key.
            DoseUi(key, medKey, med.name, med.dose, time, log[key])
        }
    }.sortedBy { RuleEngine.parseHm(it.time) }
    MedsContent(doses) { dose ->
        // A tap only ever marks a dose taken; a taken dose stays taken.
        if (dose.status != MedicationLogStatus.TAKEN) {
            // medId is the same id-or-name key that the log key was built from.
            MedScheduler.record(context, dose.medId, dose.time, MedicationLogStatus.TAKEN)
        }
    }
}

@Composable
fun MedsContent(doses: List<DoseUi>, onToggle: (DoseUi) -> Unit) {
    val c = NabizTheme.colors
    // Only TAKEN doses count as done; SNOOZED and unlogged doses both count as not yet done.
    val taken = doses.count { it.status == MedicationLogStatus.TAKEN }
    // Doses are already in time order, so the first untaken one is the next due. E.g. 08:00 taken
    // and 13:00 snoozed gives 13:00.
    val next = doses.firstOrNull { it.status != MedicationLogStatus.TAKEN }
    PageList {
        item { PageIcon(NbIcons.Pill, c.med) }
        item { PageTitle(stringResource(R.string.meds_title)) }
        if (doses.isEmpty()) {
            item { SmallText(stringResource(R.string.meds_empty)) }
        } else {
            item { SmallText(stringResource(R.string.meds_progress, taken, doses.size), color = c.text) }
            item {
                SmallText(
                    if (next != null) stringResource(R.string.meds_next, next.time)
                    else stringResource(R.string.meds_all_done),
                )
            }
            items(doses) { dose -> DoseRow(dose) { onToggle(dose) } }
        }
    }
}

@Composable
private fun DoseRow(dose: DoseUi, onClick: () -> Unit) {
    val c = NabizTheme.colors
    // A null status, meaning nothing logged, falls to the else branch and reads as pending.
    val (label, icon, tint) = when (dose.status) {
        MedicationLogStatus.TAKEN -> Triple(R.string.med_taken_label, NbIcons.CheckCircle, c.normal)
        MedicationLogStatus.SNOOZED -> Triple(R.string.med_snoozed_label, NbIcons.Snooze, c.warning)
        else -> Triple(R.string.med_pending_label, NbIcons.Schedule, c.textDim)
    }
    // The secondary line joins time, dose and status with a middle dot, and listOfNotNull drops
    // the dose when it is null, leaving only time and status.
    Chip(
        onClick = onClick,
        label = { Text(dose.name, fontSize = NabizTheme.type.body, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        secondaryLabel = {
            Text(
                listOfNotNull(dose.time, dose.dose, stringResource(label)).joinToString(" · "),
                fontSize = NabizTheme.type.small,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        },
        icon = { Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp)) },
        colors = ChipDefaults.chipColors(backgroundColor = c.surface, contentColor = c.text, secondaryContentColor = c.textDim),
        border = ChipDefaults.chipBorder(c.outline),
        modifier = Modifier.fillMaxWidth(),
    )
}

// ── Water ──

@Composable
fun WaterScreen() {
    val context = LocalContext.current
    val current by WearPrefs.waterToday.collectAsState()
    val goal by WearPrefs.waterGoal.collectAsState()
    // The page shows goal.glassesPerDay as the goal, and each tap hands one glass to WaterLogger.
    WaterContent(current, goal.glassesPerDay) { WaterLogger.addGlass(context) }
}

@Composable
fun WaterContent(current: Int, goal: Int, onAdd: () -> Unit) {
    val c = NabizTheme.colors
    val addCd = stringResource(R.string.water_add_cd)
    PageList {
        item { PageIcon(NbIcons.Water, c.water) }
        item { PageTitle(stringResource(R.string.water_title)) }
        item { BigFigure(current.toString(), c.water) }
        item { SmallText(stringResource(R.string.water_count, current, goal), color = c.text) }
        // The goal line appears once current reaches or passes the goal, e.g. 8 of 8 or 9 of 8.
        // With a goal of 0 it shows from the start.
        if (current >= goal) item { SmallText(stringResource(R.string.water_goal_done), color = c.normal) }
        item {
            BigButton(
                stringResource(R.string.btn_water_plus),
                onAdd,
                Modifier.semantics { contentDescription = addCd },
                icon = NbIcons.Add,
            )
        }
    }
}

// ── SOS ──

@Composable
fun SosScreen(visible: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // phase is a MutableState rather than a delegated var, because runSosHold is handed the state
    // object and writes it from a coroutine.
    val phase = remember { mutableStateOf(SosPhase.IDLE) }
    // Runs from 0 to 1 over the three-second press and drives the ring's progress.
    val hold = remember { Animatable(0f) }
    // The countdown figure, counting from 5 down to 0.
    var remaining by remember { mutableIntStateOf(5) }
    // Holds the result of sendSosAndWait, read only in the SENT phase to pick the icon and text.
    var gpsStatus by remember { mutableStateOf(false) }
    // Keyed on the phase, so each change cancels the previous branch's coroutine and starts the
    // new branch.
    LaunchedEffect(phase.value) {
        when (phase.value) {
            SosPhase.IDLE -> snapSosHoldToZero(hold)
            // Cancelling (back to IDLE) or leaving the page ends this effect before the send.
            SosPhase.COUNTDOWN -> {
                // Shows 5, 4, 3, 2 and 1 for one second each, so the send starts about five
                // seconds after the ring fills.
                for (n in 5 downTo 1) {
                    remaining = n
                    delay(1000L)
                }
                // 0 hides the cancel button in SosContent just before the send begins.
                remaining = 0
                gpsStatus = EventSender.sendSosAndWait(context)
                // Setting SENT relaunches this effect into the SENT branch, which does nothing.
                phase.value = SosPhase.SENT
            }
            SosPhase.SENT -> Unit
        }
    }
    LaunchedEffect(visible) {
        // Leaving the page resets an unfinished hold or countdown, but a sent alert stays on
        // screen.
        if (!visible && phase.value != SosPhase.SENT) phase.value = SosPhase.IDLE
    }
    // pointerInput(Unit) keeps one gesture handler for the page's lifetime; it reads phase and
    // hold through their state objects, so it always sees current values.
    val pressModifier = Modifier.pointerInput(Unit) {
        detectSosPress { awaitRelease ->
            val filling = scope.launch { runSosHold(hold, phase) }
            awaitRelease()
            // Let go before the ring filled: start over.
            if (phase.value == SosPhase.IDLE) {
                filling.cancel()
                snapSosHoldToZero(hold)
            }
        }
    }
    // queued carries OrgPrefs.isOrg and picks the org wording in the SENT texts. onCancel returns
    // the phase to IDLE, which ends the countdown effect.
    SosContent(
        phase = phase.value,
        holdProgress = hold.value,
        remaining = remaining,
        gpsStatus = gpsStatus,
        queued = OrgPrefs.isOrg,
        pressModifier = pressModifier,
        onCancel = { phase.value = SosPhase.IDLE },
    )
}

@Composable
fun SosContent(
    phase: SosPhase,
    holdProgress: Float,
    remaining: Int,
    gpsStatus: Boolean,
    queued: Boolean = false,
    pressModifier: Modifier = Modifier,
    onCancel: () -> Unit = {},
) {
    val c = NabizTheme.colors
    Column(
        Modifier.fillMaxSize().background(c.background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when (phase) {
            SosPhase.IDLE -> {
                val cd = stringResource(R.string.sos_cd)
                // The 132dp ring frames a 108dp button, leaving 12dp on each side for the 6dp
                // stroke.
                Box(Modifier.size(132.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        progress = holdProgress,
                        modifier = Modifier.fillMaxSize(),
                        indicatorColor = c.urgent,
                        trackColor = c.track,
                        strokeWidth = 6.dp,
                    )
                    // Only this inner circle takes the press modifier, so touching the ring alone
                    // does not start a hold. Its semantics give it a button role and a
                    // description.
                    Box(
                        Modifier.size(108.dp).clip(CircleShape).background(c.urgent).then(pressModifier)
                            .semantics { contentDescription = cd; role = Role.Button },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(R.string.sos_label), color = Color.White, fontSize = NabizTheme.type.title * 1.6f, fontWeight = FontWeight.ExtraBold)
                    }
                }
                SmallText(stringResource(R.string.sos_hold))
            }
            SosPhase.COUNTDOWN -> {
                PageTitle(stringResource(R.string.sos_countdown_title), c.urgent)
                BigFigure(stringResource(R.string.sos_countdown, remaining), c.urgent)
                // At 0 the alert is already on its way and can no longer be called back.
                if (remaining > 0) {
                    BigButton(stringResource(R.string.btn_cancel), onCancel, kind = ButtonKind.NEUTRAL, icon = NbIcons.Close)
                }
            }
            SosPhase.SENT -> {
                // A true gpsStatus gives a check in the normal colour; false gives an upload icon
                // in the warning colour.
                PageIcon(if (gpsStatus) NbIcons.CheckCircle else NbIcons.Upload, if (gpsStatus) c.normal else c.warning)
                PageTitle(stringResource(R.string.sos_sent))
                // Four texts come from the two flags. E.g. gpsStatus false in org mode gives
                // sos_queued_org.
                val sub = when {
                    gpsStatus && queued -> R.string.sos_sent_sub_org
                    gpsStatus -> R.string.sos_sent_sub
                    queued -> R.string.sos_queued_org
                    else -> R.string.sos_queued
                }
                SmallText(stringResource(sub), maxLines = 3)
            }
        }
    }
}

// ── Sport ──

@Composable
fun SportScreen() {
    val context = LocalContext.current
    val active by WearPrefs.exerciseMode.collectAsState()
    // Each tap sends the opposite of the current flag; the page itself changes when
    // WearPrefs.exerciseMode does.
    SportContent(active) { EventSender.setExerciseMode(context, !active) }
}

@Composable
fun SportContent(active: Boolean, onToggle: () -> Unit) {
    val c = NabizTheme.colors
    PageList {
        item { PageIcon(NbIcons.Run, c.sport) }
        item { PageTitle(stringResource(R.string.sport_title)) }
        item {
            Text(
                stringResource(if (active) R.string.sport_state_on else R.string.sport_state_off),
                color = if (active) c.sport else c.textDim,
                fontSize = NabizTheme.type.body,
                fontWeight = FontWeight.SemiBold,
            )
        }
        item { SmallText(stringResource(R.string.sport_desc), maxLines = 4) }
        item {
            // Stopping is neutral and starting is primary, so the start action stands out while
            // sport is off.
            BigButton(
                stringResource(if (active) R.string.btn_sport_stop else R.string.btn_sport_start),
                onToggle,
                kind = if (active) ButtonKind.NEUTRAL else ButtonKind.PRIMARY,
                icon = NbIcons.Run,
            )
        }
    }
}

// ── Settings (personal mode) ──

@Composable
fun SettingsScreen(onRequestPermissions: () -> Unit, onSwitchToOrganization: () -> Unit) {
    val context = LocalContext.current
    val rules by WearPrefs.rules.collectAsState()
    val phoneConnected by WearPrefs.phoneConnected.collectAsState()
    // The outbox is a file, not a flow: counted once each time the page is composed.
    val pending = remember { Outbox.size() }
    // Sensor permission is checked directly on each composition rather than collected from a flow.
    SettingsContent(
        mode = rules.batteryMode,
        sensorAvailable = HeartRateMonitorService.hasSensorPermission(context),
        phoneConnected = phoneConnected,
        pending = pending,
        low = rules.lowBpm,
        high = rules.highBpm,
        onRequestPermissions = onRequestPermissions,
        onSwitchToOrganization = onSwitchToOrganization,
    )
}

/**
 * The low and high defaults are those of a default HrRulesDto.
 */
@Composable
fun SettingsContent(
    mode: BatteryMode,
    sensorAvailable: Boolean,
    phoneConnected: Boolean = false,
    pending: Int = 0,
    low: Int = HrRulesDto().lowBpm,
    high: Int = HrRulesDto().highBpm,
    onRequestPermissions: () -> Unit = {},
    onSwitchToOrganization: () -> Unit = {},
) {
    val c = NabizTheme.colors
    // Used as an expression with no else, so each BatteryMode needs its own label here.
    val modeText = when (mode) {
        BatteryMode.PRECISE -> R.string.mode_precise
        BatteryMode.BALANCED -> R.string.mode_balanced
        BatteryMode.SAVER -> R.string.mode_saver
    }
    PageList {
        item { PageTitle(stringResource(R.string.settings_title)) }
        item { InfoRow(NbIcons.Battery, stringResource(R.string.settings_battery), stringResource(modeText)) }
        item {
            InfoRow(
                if (phoneConnected) NbIcons.Phone else NbIcons.PhoneOff,
                stringResource(R.string.settings_phone),
                stringResource(if (phoneConnected) R.string.settings_phone_ok else R.string.settings_phone_no),
                if (phoneConnected) c.normal else c.warning,
            )
        }
        item { InfoRow(NbIcons.Limits, stringResource(R.string.settings_limits_title), stringResource(R.string.settings_limits, low, high)) }
        item { InfoRow(NbIcons.Upload, stringResource(R.string.settings_pending_title), stringResource(R.string.settings_pending, pending)) }
        // The warning shows only when sensors are missing, while the permissions button below is
        // always present.
        if (!sensorAvailable) item { SmallText(stringResource(R.string.perm_needed), color = c.warning) }
        item { BigButton(stringResource(R.string.btn_permissions), onRequestPermissions, kind = ButtonKind.NEUTRAL, icon = NbIcons.Lock) }
        item { BigButton(stringResource(R.string.settings_switch_org), onSwitchToOrganization, kind = ButtonKind.NEUTRAL, icon = NbIcons.Home) }
        item(content = settingsHintItem)
        item(content = settingsVersionItem)
    }
}

/** A read-only settings line: icon, label and its value. */
@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String, valueColor: Color = NabizTheme.colors.text) {
    val c = NabizTheme.colors
    Row(
        Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(16.dp)).outline(c, RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = c.textDim, modifier = Modifier.size(20.dp))
        Column(Modifier.padding(start = 8.dp)) {
            Text(label, color = c.textDim, fontSize = NabizTheme.type.small, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(value, color = valueColor, fontSize = NabizTheme.type.body, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
    }
}
