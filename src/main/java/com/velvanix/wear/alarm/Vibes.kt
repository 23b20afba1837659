package com.velvanix.wear.alarm

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** Short haptics: gentle for reminders, tick for a tile tap, celebrate for a cheer. */
object Vibes {

    fun gentle(context: Context) =
        vibrate(context, VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))

    fun tick(context: Context) =
        vibrate(context, VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))

    fun celebrate(context: Context) =
        vibrate(context, VibrationEffect.createWaveform(longArrayOf(0L, 120L, 80L, 120L, 80L, 300L), -1))

    private fun vibrate(context: Context, effect: VibrationEffect) {
        // VibratorManager exists from API 31; a watch without a vibrator simply stays still.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            context.getSystemService(Vibrator::class.java)
        } ?: return
        if (vibrator.hasVibrator()) vibrator.vibrate(effect)
    }
}
