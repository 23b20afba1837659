package com.velvanix.wear.org

import java.net.URLDecoder

/**
 * The payload of the pairing QR: a provisioning URI whose query carries the
 * one-time [code] and optionally the [api] base:
 *   velvanix://pair?code=428917&api=https%3A%2F%2Fapi.example
 * A bare 6-digit string is also accepted for manual entry.
 */
data class PairQr(val code: String?, val api: String?) {
    companion object {
        fun parse(content: String?): PairQr? {
            val raw = content?.trim().orEmpty()
            if (raw.isEmpty()) return null

            /* Bare code typed by hand: "428917" or "428 917". */
            val digits = raw.filter { it.isDigit() }
            // Digits, spaces and dashes only means typed input; anything but exactly six digits is
            // rejected.
            if (raw.all { it.isDigit() || it == ' ' || it == '-' }) {
                return if (digits.length == 6) PairQr(digits, null) else null
            }

            /* velvanix://pair?code=…&api=… */
            if (!raw.startsWith("velvanix://", ignoreCase = true)) {
                /* Otherwise accept a bare API URL. */
                return if (isValidBaseUrl(raw)) PairQr(null, normalizeBaseUrl(raw)) else null
            }
            val query = raw.substringAfter('?', "")
            val params = query.split('&').mapNotNull {
                val key = it.substringBefore('=', "")
                // Parts without '=' get an empty key and are dropped. Duplicate keys keep the last
                // value. A value that does not decode (a stray '%') rejects the whole URI.
                if (key.isEmpty()) null else key to try {
                    URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                } catch (_: IllegalArgumentException) { return null }
            }.toMap()
            // Non-digits are stripped before the length check, so "428-917" yields "428917".
            val code = params["code"]?.filter { it.isDigit() }?.takeIf { it.length == 6 }
            val api = params["api"]?.takeIf { isValidBaseUrl(it) }?.let(::normalizeBaseUrl)
            // A URI with neither usable field, including one with no query, gives null.
            return if (code == null && api == null) null else PairQr(code, api)
        }
    }
}
