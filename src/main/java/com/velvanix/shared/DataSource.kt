/*
 * Names three data origins, encoded by constant name, so renaming a constant breaks decoding of
 * stored values.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class DataSource { WATCH, HEALTH_CONNECT, BLE_STRAP }
