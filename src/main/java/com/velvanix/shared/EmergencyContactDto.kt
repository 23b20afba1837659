package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Acil durum kişisi; ad zorunlu, yakınlık ve telefon isteğe bağlıdır.
 */
@Serializable
data class EmergencyContactDto(
    val name: String,
    val relation: String? = null,
    val phone: String? = null,
)
