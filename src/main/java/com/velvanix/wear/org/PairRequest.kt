/*
 * Serializable record of a required code, with model and appVersion optional and null by default.
 */
package com.velvanix.wear.org

import kotlinx.serialization.Serializable

@Serializable
data class PairRequest(
    val code: String,
    val model: String? = null,
    val appVersion: String? = null,
)
