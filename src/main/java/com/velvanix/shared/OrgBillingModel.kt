package com.velvanix.shared

/**
 * Billing model identifiers for an organization.
 */
object OrgBillingModel {
    /**
     * Values are plain strings, so comparisons against them are exact and case-sensitive.
     */
    const val FAMILY_PAYS = "FAMILY_PAYS"
    const val PER_RESIDENT = "PER_RESIDENT"
}
