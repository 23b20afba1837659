/*
 * Carries one medication administration record as serializable plain values, keeping dates, times
 * and status as unparsed strings.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class MedAdministrationDto(
    val id: String,
    val wearerId: String,
    val medicationId: String,
    val medicationName: String,
    val date: String,
    val scheduledTime: String,
    val status: String,
    val note: String? = null,
    val by: PersonDto,
    val at: String
)
