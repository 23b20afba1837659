/*
 * Serializable set of four alarm states, encoded by their constant names.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class AlarmStatus { OPEN, ACKNOWLEDGED, FALSE_ALARM, RESOLVED }
