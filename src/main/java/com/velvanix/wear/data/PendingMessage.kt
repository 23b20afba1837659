package com.velvanix.wear.data

import kotlinx.serialization.Serializable

/** Kuyrukta bekleyen bir mesaj. */
@Serializable
data class PendingMessage(val id: String, val path: String, val json: String, val createdAt: Long)
