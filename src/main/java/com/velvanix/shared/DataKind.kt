/*
 * Names four categories of data, encoded by constant name, so renaming a constant changes the
 * serialized form.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class DataKind { LIVE, HEART_RATE, LOCATIONS, HEALTH_PROFILE }
