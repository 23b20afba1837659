package com.velvanix.shared

import kotlinx.serialization.Serializable

/** The client's current view of consent. */
@Serializable
data class ConsentStatusDto(
    val currentVersion: String,
    val items: List<ConsentDto> = emptyList(),
) {
    /** Active = not withdrawn and at the current version. */
    fun isActive(type: ConsentType): Boolean =
        items.any { it.type == type && it.withdrawnAt == null && it.version == currentVersion }

    /**
     * True if any record of this type was withdrawn, at any version, so it can be true alongside
     * isActive.
     */
    fun isWithdrawn(type: ConsentType): Boolean =
        items.any { it.type == type && it.withdrawnAt != null }
}
