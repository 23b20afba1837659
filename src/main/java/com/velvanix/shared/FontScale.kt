/*
 * Defines three serializable enum constants: NORMAL, LARGE and XLARGE.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Encoded by constant name, so renaming a constant changes its serialized form.
 */
@Serializable
enum class FontScale { NORMAL, LARGE, XLARGE }
