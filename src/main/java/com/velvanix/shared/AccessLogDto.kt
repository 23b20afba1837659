package com.velvanix.shared

import kotlinx.serialization.Serializable

/** "X turu Y adlı kişi Z zamanda Aaa verilerine baktı". */
@Serializable
data class AccessLogDto(
    val viewerId: String,
    val viewerName: String,
    val kind: DataKind,
    val at: String,
)
