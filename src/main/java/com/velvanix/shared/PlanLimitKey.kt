/*
 * Holds compile-time string constants for plan limit and feature keys; being const, each value is
 * inlined at every place that references it.
 */
package com.velvanix.shared

/**
 * Plan limit / feature keys.
 */
object PlanLimitKey {
    const val MAX_WEARERS = "maxWearers"
    const val MAX_CAREGIVERS = "maxCaregivers"
    const val MAX_MEDS = "maxMeds"
    const val MAX_FOLLOWERS = "maxFollowers"
    const val HISTORY_DAYS = "historyDays"

    const val PDF = "pdf"
    const val LOCATION_HISTORY = "locationHistory"
    const val CARE_LOG = "careLog"
}
