/*
 * Serializable invite carrying code, link, wearer and expiry text.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * A missing relation decodes as FAMILY.
 */
@Serializable
data class InviteDto(
    val code: String,
    val link: String,
    val wearer: PersonDto,
    val expiresAt: String,
    val relation: String = "FAMILY",
)
