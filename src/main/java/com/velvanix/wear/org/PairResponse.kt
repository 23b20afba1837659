/*
 * Serializable response holding a device token and id, org and resident summaries, time zone and
 * locale.
 */
package com.velvanix.wear.org

import kotlinx.serialization.Serializable

@Serializable
data class PairResponse(
    val deviceToken: String,
    val deviceId: String,
    val org: OrgSummaryDto,
    val resident: ResidentSummaryDto,
    val timeZone: String,
    val locale: String,
)
