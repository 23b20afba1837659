/*
 * Serializable set of three severity levels, declared in order CRITICAL, IMPORTANT, INFO.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class Severity { CRITICAL, IMPORTANT, INFO }
