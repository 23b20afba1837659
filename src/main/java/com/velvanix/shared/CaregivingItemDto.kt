package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Bir bakıcı için tek giyene ait özet — wearer + work schedule
 * (workDays, workStart, workEnd, worksToday, onShiftNow) + `meds` doses listesi.
 */
@Serializable
data class CaregivingItemDto(
    val followId: String,
    val wearer: PersonDto,
    val workDays: List<Int> = emptyList(),
    val workStart: String? = null,
    val workEnd: String? = null,
    val worksToday: Boolean = false,
    val onShiftNow: Boolean = false,
    val meds: List<CaregivingDoseDto> = emptyList(),
)
