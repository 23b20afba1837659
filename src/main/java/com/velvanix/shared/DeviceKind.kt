/*
 * Defines a kotlinx-serializable enum with two device kinds, phone and watch.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class DeviceKind { PHONE, WATCH }
