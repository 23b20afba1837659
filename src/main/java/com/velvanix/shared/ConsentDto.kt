/*
 * Serializable record of one consent of a given type and version.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * A null withdrawnAt is how ConsentStatusDto tells that a consent has not been withdrawn.
 */
@Serializable
data class ConsentDto(
    val type: ConsentType,
    val version: String,
    val givenAt: String,
    val withdrawnAt: String? = null,
)
