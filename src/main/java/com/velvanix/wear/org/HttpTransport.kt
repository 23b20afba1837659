package com.velvanix.wear.org

/**
 * Minimal HTTP abstraction.
 */
interface HttpTransport {
    /**
     * Suspending call. Its response status is the input HttpPolicy and EtagCache take.
     */
    suspend fun execute(req: HttpRequest): HttpResponse
}
