/*
 * Holds heart-rate thresholds and durations, night-time overrides, no-data, inactivity and battery
 * settings as one serializable value, with a default for every field.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional when decoding
 * and fills any missing one from these defaults.
 */
@Serializable
data class HrRulesDto(
    val highBpm: Int = 120,
    val highDurationSec: Int = 60,
    val lowBpm: Int = 45,
    val lowDurationSec: Int = 60,
    val spikeDeltaBpm: Int = 40,
    val spikeWindowSec: Int = 60,
    val nightEnabled: Boolean = true,
    val nightStart: String = "23:00",
    val nightEnd: String = "07:00",
    val nightHighBpm: Int = 100,
    val nightLowBpm: Int = 40,
    val noDataMinutes: Int = 30,
    val inactivityCheckTime: String? = null,
    val lowBatteryPct: Int = 15,
    val batteryMode: BatteryMode = BatteryMode.BALANCED,
    val updatedAt: String? = null,
)
