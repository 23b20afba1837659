package com.velvanix.shared

/**
 * Statuses for medication administration records, kept as plain strings.
 */
object MedAdminStatus {
    /**
     * Each value equals its own name; being const, it is inlined into callers.
     */
    const val PENDING = "PENDING"
    const val TAKEN = "TAKEN"
    const val SKIPPED = "SKIPPED"
    const val REFUSED = "REFUSED"
    const val GIVEN = "GIVEN"
}
