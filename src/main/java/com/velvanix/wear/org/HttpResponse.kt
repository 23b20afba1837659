package com.velvanix.wear.org

/** Minimal HTTP response model. */
data class HttpResponse(
    val status: Int,
    val headers: Map<String, String> = emptyMap(),
    val body: String = "",
)
