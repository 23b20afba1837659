/*
 * Serializable enum recording whether a location point came from watch or phone.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class LocationSource { WATCH, PHONE }
