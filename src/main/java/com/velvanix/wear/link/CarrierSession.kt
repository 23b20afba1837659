/*
 * Sends JSON to a path and reports the Delivery outcome; close does nothing by default.
 */
package com.velvanix.wear.link

import com.velvanix.wear.org.Delivery

interface CarrierSession {
    suspend fun deliver(path: String, json: String): Delivery
    fun close() {}
}
