package com.velvanix.wear.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectSosPress(onPress: suspend (awaitRelease: suspend () -> Unit) -> Unit) {
    // awaitRelease returns on a release or a cancelled gesture alike, because the Boolean from
    // tryAwaitRelease is dropped.
    detectTapGestures(onPress = { onPress { tryAwaitRelease() } })
}

private suspend fun snapSosHoldToZero(hold: Animatable<Float, AnimationVector1D>) = hold.snapTo(0f)

// Fills the hold progress over three seconds, then moves on to the countdown.
private suspend fun runSosHold(hold: Animatable<Float, AnimationVector1D>, phase: MutableState<SosPhase>) {
    // If this coroutine is cancelled mid-fill, animateTo throws and the phase never becomes
    // COUNTDOWN.
    hold.animateTo(1f, tween(3000, easing = LinearEasing))
    phase.value = SosPhase.COUNTDOWN
}
