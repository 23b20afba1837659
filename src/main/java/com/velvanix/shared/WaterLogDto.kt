package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Bir su içme kaydı. */
@Serializable
data class WaterLogDto(
    val clientId: String,
    val at: String,
    val glasses: Int = 1,
)
