/*
 * Holds a health profile as one serializable value, with allergy, doctor and contact entries in
 * nested types.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding input that lacks a key gives null or an empty list.
 * Dates stay unparsed strings.
 */
@Serializable
data class HealthProfileContent(
    val bloodType: String? = null,
    val allergies: List<AllergyDto> = emptyList(),
    val conditions: List<String> = emptyList(),
    val surgeries: List<String> = emptyList(),
    val vaccines: List<String> = emptyList(),
    val doctors: List<DoctorDto> = emptyList(),
    val emergencyContacts: List<EmergencyContactDto> = emptyList(),
    val preferredHospital: String? = null,
    val insuranceName: String? = null,
    val insuranceNo: String? = null,
    val careNotes: String? = null,
    val lastCheckup: String? = null,
    val nextAppointment: String? = null,
)
