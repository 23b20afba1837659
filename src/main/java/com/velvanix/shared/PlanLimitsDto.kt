/*
 * Serializable holder of a plan's feature limits; defaults give one wearer and seven history days,
 * and the shared FREE instance sets explicit caps.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Feature limits of a plan. */
@Serializable
data class PlanLimitsDto(
    val maxWearers: Int = 1,
    val maxFollowers: Int? = null,
    val maxMeds: Int? = null,
    val historyDays: Int = 7,
    val pdf: Boolean = false,
    val locationHistory: Boolean = false,
    val maxCaregivers: Int? = null,
    val careLog: Boolean = false
) {
    companion object {
        /**
         * Unlike the defaults, sets followers and meds to 2 and caregivers to 0 instead of null.
         */
        val FREE = PlanLimitsDto(
            maxWearers = 1, maxFollowers = 2, maxMeds = 2, historyDays = 7,
            pdf = false, locationHistory = false, maxCaregivers = 0, careLog = false
        )
    }
}
