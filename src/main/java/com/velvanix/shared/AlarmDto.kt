/*
 * Carries one alarm's details as a kotlinx-serializable value, with timestamps kept as plain
 * strings.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding succeeds when they are absent from the input.
 */
@Serializable
data class AlarmDto(
    val id: String,
    val wearerId: String,
    val type: AlarmType,
    val severity: Severity,
    val bpm: Int? = null,
    val startedAt: String,
    val location: LocationDto? = null,
    val status: AlarmStatus,
    val acknowledgedBy: PersonDto? = null,
    val acknowledgedAt: String? = null,
)
