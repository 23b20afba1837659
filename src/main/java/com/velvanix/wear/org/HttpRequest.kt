package com.velvanix.wear.org

/** Minimal HTTP request model. */
data class HttpRequest(
    val method: String,
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
)
