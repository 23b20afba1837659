package com.velvanix.wear.org

import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.MedicationDto
import com.velvanix.shared.WaterGoalDto
import kotlinx.serialization.Serializable

/** Watch configuration. */
@Serializable
data class WatchConfigDto(
    val version: String,
    val resident: ResidentSummaryDto,
    val timeZone: String,
    val locale: String,
    val rules: HrRulesDto,
    val medications: List<MedicationDto>,
    val waterGoal: WaterGoalDto,
)
