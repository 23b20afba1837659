/*
 * Serializable type holding only a requestId string, the same shape as LocateRequestMsg.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class LocateResponse(val requestId: String)
