/*
 * Carries a single wearerId string, as a request serializable with kotlinx.serialization.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class AddFamilyRequest(val wearerId: String)
