package com.velvanix.wear.org

/** Caches the last ETag seen in a successful response. */
class EtagCache(initial: String? = null) {
    var etag: String? = initial
        private set

    /** Value to send as the ETag request header on the next request, or null. */
    fun requestHeader(): String? = etag

    /**
     * Records the response. 2xx => store the new ETag (header wins, else the quoted `version`).
     * 304 or failure => keep the current ETag. Returns true on a fresh 2xx, false on 304 / failure.
     */
    fun onResponse(status: Int, etagHeader: String?, version: String?): Boolean =
        if (status == 304) {
            false
        } else if (status in 200..299) {
            // A blank header falls back to version, so version 7 is stored as "7" with quotes.
            // When neither is present, a 2xx clears the stored ETag.
            etag = etagHeader?.takeIf { !it.isBlank() } ?: version?.takeIf { it.isNotBlank() }?.let { "\"$it\"" }
            true
        } else {
            false
        }

    fun clear() { etag = null }
}
