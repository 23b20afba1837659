/*
 * Serializable snapshot of a watch's battery level, worn and charging flags, and optional model
 * and app version details.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * When decoding, missing model and appVersion become null and a missing batteryMode becomes
 * BALANCED.
 */
@Serializable
data class WatchStatusDto(
    val at: String,
    val batteryPct: Int,
    val isWorn: Boolean,
    val isCharging: Boolean,
    val model: String? = null,
    val appVersion: String? = null,
    val batteryMode: BatteryMode = BatteryMode.BALANCED,
)
