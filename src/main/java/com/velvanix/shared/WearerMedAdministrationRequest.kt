package com.velvanix.shared

import kotlinx.serialization.Serializable

/** A medication dose logged from the Wear app itself. */
@Serializable
data class WearerMedAdministrationRequest(
    val medicationId: String,
    val date: String,
    val scheduledTime: String,
    val status: String,
    val note: String? = null,
)
