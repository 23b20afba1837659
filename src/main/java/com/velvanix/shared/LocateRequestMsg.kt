/*
 * Serializable message holding only a request identifier string, encoded with
 * kotlinx.serialization.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class LocateRequestMsg(val requestId: String)
