package com.velvanix.wear.org

/** Device-auth 401 routing and org-state polling cadence. */
object DeviceAuthPolicy {
    /**
     * Matched exactly against the 401 code; any other string, including case variants, falls to
     * the invalid-token branch.
     */
    const val DEVICE_UNASSIGNED = "DEVICE_UNASSIGNED"
    const val DEVICE_REVOKED = "DEVICE_REVOKED"
    const val DEVICE_INVALID = "DEVICE_INVALID"
    const val ORG_SUSPENDED = "ORG_SUSPENDED"

    /** Polling interval for the given org state. */
    fun pollIntervalMs(state: OrgState): Long = when (state) {
        // Active polls every 5 minutes, unassigned every minute, suspended every 15.
        OrgState.ACTIVE -> 5 * 60_000L
        OrgState.UNASSIGNED -> 60_000L
        OrgState.SUSPENDED -> 15 * 60_000L
        // Means never poll; adding it to a timestamp overflows, so treat it as a sentinel.
        OrgState.NOT_PAIRED -> Long.MAX_VALUE
    }

    /** Route a device-auth 401 by its typed code. Unknown or missing code -> invalid-token unpair. */
    fun on401(code: String?): AuthAction = when (code) {
        // Keeps the token but drops queued payloads.
        DEVICE_UNASSIGNED -> AuthAction(OrgState.UNASSIGNED, clearToken = false, clearOutbox = true)
        // Keeps both token and queued payloads.
        ORG_SUSPENDED -> AuthAction(OrgState.SUSPENDED, clearToken = false, clearOutbox = false)
        DEVICE_REVOKED -> AuthAction(
            OrgState.NOT_PAIRED, clearToken = true, clearOutbox = true,
            reason = UnpairReason.REVOKED,
        )
        else -> AuthAction(
            OrgState.NOT_PAIRED, clearToken = true, clearOutbox = true,
            reason = UnpairReason.INVALID,
        )
    }
}
