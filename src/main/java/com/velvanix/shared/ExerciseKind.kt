/*
 * Serializable set of three exercise kinds, encoded by their constant names.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class ExerciseKind { MINUTES, COUNT, STEPS }
