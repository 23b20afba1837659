/*
 * Serializable care-log request whose type defaults to CareLogType.NOTE and whose time may be
 * omitted as null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class CareLogRequest(
    val type: String = CareLogType.NOTE,
    val text: String,
    val at: String? = null,
)
