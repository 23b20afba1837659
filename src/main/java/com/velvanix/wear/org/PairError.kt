package com.velvanix.wear.org

/**
 * Why a pairing attempt failed.
 */
enum class PairError {
    /** Code unknown or rejected (404/400). */
    INVALID,

    /** Pairing session expired (410). */
    EXPIRED,

    /** Too many recent attempts (429). */
    TOO_MANY,

    /**
     * No HTTP response at all, signalled by a status of 0 or below.
     */
    NETWORK,

    /** Scanned/typed address isn't a usable API URL. */
    BAD_ADDRESS,

    /** Any other failure status from the server. */
    SERVER,
}
