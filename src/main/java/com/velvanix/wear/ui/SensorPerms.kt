package com.velvanix.wear.ui

import android.Manifest
import android.os.Build

/**
 * Heart-rate permissions: Android 16 (API 36) replaces the body-sensor permissions with the
 * granular health ones.
 */
object SensorPerms {
    val heartRate: String
        get() = if (Build.VERSION.SDK_INT >= 36) "android.permission.health.READ_HEART_RATE"
        else Manifest.permission.BODY_SENSORS

    val background: String
        get() = if (Build.VERSION.SDK_INT >= 36) "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"
        else Manifest.permission.BODY_SENSORS_BACKGROUND
}
