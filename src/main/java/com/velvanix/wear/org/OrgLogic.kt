package com.velvanix.wear.org

import java.net.URI

/**
 * Pure logic for the org flavor: base-URL normalisation / validation and the
 * resident display line.
 */

/** Trim + scheme/trailing-slash normalisation; blank stays blank (no default). */
fun normalizeBaseUrl(raw: String?): String {
    var s = raw?.trim().orEmpty()
    if (s.isEmpty()) return ""
    if (!s.contains("://")) s = "http://$s"
    if (!s.endsWith("/")) s += "/"
    return s
}

/** http(s) scheme with a host. */
fun isValidBaseUrl(raw: String?): Boolean {
    val s = normalizeBaseUrl(raw)
    if (s.isEmpty()) return false
    return try {
        val u = URI(s)
        !u.host.isNullOrBlank() && (u.scheme == "http" || u.scheme == "https")
    } catch (_: Exception) {
        false
    }
}

/**
 * "name · roomLabel room" / "name" / null when the name is unknown.
 */
fun residentLine(name: String?, room: String?, roomLabel: String): String? = when {
    name.isNullOrBlank() -> null
    room.isNullOrBlank() -> name
    else -> "$name · $roomLabel $room"
}
