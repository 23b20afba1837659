/*
 * Serializable family coverage record; by default one wearer is allowed, none used, self not
 * covered.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class FamilyCoverageDto(
    val maxWearers: Int = 1,
    val used: Int = 0,
    val selfCovered: Boolean = false,
    val wearers: List<PersonDto> = emptyList(),
)
