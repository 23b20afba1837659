/*
 * Serializable set of seven event kinds naming the type of each EventDto.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class EventType {
    HR_HIGH, HR_LOW, HR_SPIKE,
    SOS, OK_CONFIRMED,
    EXERCISE_START, EXERCISE_END,
}
