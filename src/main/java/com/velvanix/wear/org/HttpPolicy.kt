package com.velvanix.wear.org

/** Classifies an HTTP status into a delivery decision. */
object HttpPolicy {
    fun classify(status: Int): Delivery = when {
        status in 200..299 -> Delivery.SENT
        status == 401 -> Delivery.AUTH
        status == 408 || status == 429 || status >= 500 -> Delivery.RETRY
        // This covers 1xx, 3xx and the remaining 4xx. Zero or negative statuses fall through to
        // RETRY.
        status > 0 -> Delivery.DROP   // other statuses below 500
        else -> Delivery.RETRY        // non-positive status
    }
}
