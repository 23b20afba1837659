package com.velvanix.shared

/** Plan tiers as strings. */
object PlanTier {
    const val FREE = "FREE"
    const val PREMIUM = "PREMIUM"
    const val FAMILY_PLUS = "FAMILY_PLUS"

    /** Ordering rank of a tier; unknown plans rank as FREE (0). */
    fun rank(plan: String): Int = when (plan) {
        // Higher rank means a higher tier; matching is exact, so "premium" ranks 0.
        PREMIUM -> 1
        FAMILY_PLUS -> 2
        else -> 0
    }
}
