/*
 * Holds four care-log type names as compile-time string constants, with NOTE serving as
 * CareLogRequest's default type.
 */
package com.velvanix.shared

object CareLogType {
    const val NOTE = "NOTE"
    const val MED = "MED"
    const val ALARM_ACK = "ALARM_ACK"
    const val VISIT_CHECKIN = "VISIT_CHECKIN"
}
