package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Ürün kataloğu kaydı; fiyat verilmezse 0.0, para birimi verilmezse TRY.
 */
@Serializable
data class ProductDto(
    val id: String,
    val plan: String,
    val period: String,
    val price: Double = 0.0,
    val currency: String = "TRY"
)
