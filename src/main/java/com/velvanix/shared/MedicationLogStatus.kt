/*
 * Dose outcomes for log entries, each serialized by default as its constant name.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
enum class MedicationLogStatus { TAKEN, SNOOZED, SKIPPED }
