/*
 * Serializable doctor contact record in which only the name is required.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Optional fields decode as null when absent.
 */
@Serializable
data class DoctorDto(
    val name: String,
    val specialty: String? = null,
    val phone: String? = null,
    val note: String? = null,
)
