package com.velvanix.wear.org

/**
 * Map an HTTP status + the server's error code to a [PairError]. Either the
 * body code or the status can mark a pairing as expired or invalid.
 */
object PairErrors {
    fun of(status: Int, code: String?): PairError = when {
        // Expiry is checked first, so a PAIRING_EXPIRED body code wins even over a 400 or 404
        // status.
        code == "PAIRING_EXPIRED" || status == 410 -> PairError.EXPIRED
        code == "PAIRING_INVALID" || status == 404 || status == 400 -> PairError.INVALID
        status == 429 -> PairError.TOO_MANY
        status <= 0 -> PairError.NETWORK // 0 = no HTTP response (transport)
        else -> PairError.SERVER
    }
}
