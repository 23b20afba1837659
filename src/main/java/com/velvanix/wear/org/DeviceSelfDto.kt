package com.velvanix.wear.org

import kotlinx.serialization.Serializable

/**
 * The device's own record: its org binding, plus the resident it is assigned to, if any.
 */
@Serializable
data class DeviceSelfDto(
    val deviceId: String,
    val org: OrgSummaryDto,
    /** true when the device is assigned to a resident. */
    val assigned: Boolean,
    val resident: ResidentSummaryDto? = null,
    val timeZone: String? = null,
    val locale: String? = null,
)
