/*
 * Serializable record of three required strings: an id, a name and a type.
 */
package com.velvanix.wear.org

import kotlinx.serialization.Serializable

@Serializable
data class OrgSummaryDto(
    val id: String,
    val name: String,
    val type: String,
)
