package com.velvanix.wear.org

/**
 * Outcome of routing a 401: the new org state plus which local data to wipe.
 */
data class AuthAction(
    val state: OrgState,
    /** Whether to clear the org device token. */
    val clearToken: Boolean,
    /** Whether to discard queued org payloads. */
    val clearOutbox: Boolean,
    /**
     * Why the pairing ended. Set for [OrgState.NOT_PAIRED] from a revocation
     * or an invalid-token 401; [UnpairReason.NONE] otherwise.
     */
    val reason: UnpairReason = UnpairReason.NONE,
)
