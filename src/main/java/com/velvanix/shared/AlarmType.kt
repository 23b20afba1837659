/*
 * Serializable set of eight alarm kinds, encoded by their constant names.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class AlarmType { HR_HIGH, HR_LOW, HR_SPIKE, SOS, NO_DATA, MED_MISSED, INACTIVITY, WATCH_BATTERY_LOW }
