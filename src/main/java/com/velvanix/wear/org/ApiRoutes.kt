package com.velvanix.wear.org

import com.velvanix.shared.WearPaths

/**
 * Single owner of the org-API request shapes: endpoint mapping, body
 * wrapping and URL resolution, kept JVM-pure so the rules live in one place.
 */
object ApiRoutes {
    /**
     * Stored without a leading slash; url() trims any leading '/' before appending to the
     * normalized base.
     */
    const val SELF = "api/devices/self"
    const val CONFIG = "api/devices/self/config"
    const val PAIR = "api/devices/pair"

    /** Map a queue/trigger path to its API-prefixed endpoint, or null if unknown. */
    fun endpoint(path: String): String? = when (path) {
        WearPaths.HR_BATCH -> "api/me/heart-rate/batch"
        WearPaths.STEPS -> "api/me/steps"
        WearPaths.LOCATION -> "api/me/location"
        WearPaths.WATER_LOG -> "api/me/water-logs"
        WearPaths.MED_LOG -> "api/me/medication-logs"
        WearPaths.WATCH_STATUS -> "api/me/watch-status"
        WearPaths.EVENT -> "api/me/events"
        else -> null
    }

    /**
     * Body for a request. A raw /hr-batch array is wrapped as
     * `{"samples":[…]}`; every other body passes through unchanged.
     */
    fun body(path: String, json: String): String =
        if (path == WearPaths.HR_BATCH && json.trimStart().startsWith("["))
            """{"samples":$json}"""
        else json

    /** Resolve an endpoint against the normalized base URL. */
    fun url(base: String, endpoint: String): String =
        normalizeBaseUrl(base) + endpoint.trimStart('/')
}
