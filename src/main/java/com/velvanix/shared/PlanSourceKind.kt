package com.velvanix.shared

/** Where a plan grant came from, as strings. */
object PlanSourceKind {
    /**
     * Plain string constants, not an enum; comparisons must match exactly, case included.
     */
    const val NONE = "NONE"
    const val TRIAL = "TRIAL"
    const val PLAY = "PLAY"
    const val INSURER_GRANT = "INSURER_GRANT"
    const val INSURER_CODE = "INSURER_CODE"
    const val FAMILY = "FAMILY"
    const val ORG = "ORG"
    const val ADMIN = "ADMIN"
}
