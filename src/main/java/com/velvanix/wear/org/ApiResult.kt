package com.velvanix.wear.org

/** Typed result of one org request, so failures can be routed by kind. */
sealed interface ApiResult<out T> {
    /**
     * Success with the decoded value; etag defaults to null, so callers must handle a success
     * without one.
     */
    data class Ok<T>(val value: T, val etag: String? = null) : ApiResult<T>
    /** Server copy unchanged. */
    data object NotModified : ApiResult<Nothing>
    /** Authentication failure; carries the error code if there was one. */
    data class Auth(val code: String?) : ApiResult<Nothing>
    /** Request failed with the given status and optional error code. */
    data class Failed(val status: Int, val code: String? = null) : ApiResult<Nothing>
}
