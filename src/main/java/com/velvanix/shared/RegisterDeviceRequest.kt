/*
 * Serializable device-registration body: fcmToken and kind must be present, while model and
 * appVersion may be omitted and then decode as null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(
    val fcmToken: String,
    val kind: DeviceKind,
    val model: String? = null,
    val appVersion: String? = null,
)
