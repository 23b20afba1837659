/*
 * Defines the push notification type names as compile-time string constants in one object, and
 * each constant's value is spelled exactly like its own name.
 */
package com.velvanix.shared

/**
 * Push bildirim türü sabitleri.
 */
object PushTypes {
    /**
     * As const val, each value is inlined where it is used, so code that reads a changed value
     * must be recompiled.
     */
    const val ALARM = "ALARM"
    const val ALARM_ACK = "ALARM_ACK"
    const val ALARM_RESOLVED = "ALARM_RESOLVED"
    const val FALSE_ALARM = "FALSE_ALARM"
    const val LOCATE_REQUEST = "LOCATE_REQUEST"
    const val LOCATION_RESULT = "LOCATION_RESULT"
    const val CHEER = "CHEER"
    const val INVITE_ACCEPTED = "INVITE_ACCEPTED"
    const val DAILY_SUMMARY = "DAILY_SUMMARY"
    const val MED_MISSED = "MED_MISSED"
    const val INACTIVITY = "INACTIVITY"
    const val WATCH_BATTERY_LOW = "WATCH_BATTERY_LOW"
    const val ACHIEVEMENT = "ACHIEVEMENT"
    const val RULE_SUGGESTION = "RULE_SUGGESTION"
    const val RULES_CHANGED = "RULES_CHANGED"
}
