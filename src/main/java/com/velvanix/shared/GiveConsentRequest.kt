/*
 * Serializable message of a ConsentType and version string plus an optional locale, which input
 * may omit because it defaults to null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class GiveConsentRequest(
    val type: ConsentType,
    val version: String,
    val locale: String? = null,
)
