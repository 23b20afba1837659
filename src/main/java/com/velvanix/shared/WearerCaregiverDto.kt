package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Bir takip ilişkisinde bakıcı başına tutulan ayar: çalışma günleri,
 * [workStart]/[workEnd] saatleri ve raporları görme izni.
 */
@Serializable
data class WearerCaregiverDto(
    val followId: String,
    val caregiver: PersonDto,
    val workDays: List<Int> = emptyList(),
    val workStart: String? = null,
    val workEnd: String? = null,
    val canSeeReports: Boolean = false,
)
