/*
 * Opens sessions for delivering messages and, by default, accepts every path.
 */
package com.velvanix.wear.link

interface Carrier {
    fun accepts(path: String): Boolean = true
    suspend fun open(): CarrierSession?
}
