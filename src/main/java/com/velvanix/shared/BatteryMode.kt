/*
 * Serializable battery mode choice; kotlinx serialization encodes each constant by its name.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class BatteryMode {
    PRECISE,
    BALANCED,
    SAVER,
}
