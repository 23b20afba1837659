/*
 * Immutable org and resident details; every field is nullable and defaults to null.
 */
package com.velvanix.wear.org

data class OrgInfo(
    val orgName: String? = null,
    val residentId: String? = null,
    val residentName: String? = null,
    val room: String? = null,
    val floor: String? = null,
    val timeZone: String? = null,
    val locale: String? = null
)
