/*
 * Wraps an HttpTransport for the device API: each call builds an HttpRequest from ApiRoutes, adds
 * the current token, and maps the HttpResponse to an ApiResult or a Delivery. Bodies use the
 * shared nabizJson, and error bodies are read as ApiProblem.
 */
package com.velvanix.wear.org

import com.velvanix.shared.nabizJson
import kotlinx.serialization.KSerializer

// Device API calls: adds the device auth header, maps 401 to Auth and other
// non-2xx statuses to Failed, and is ETag/304 aware for config polling.
class ApiClient(
    private val baseUrl: String,
    private val token: () -> String?,
    private val transport: HttpTransport,
) {
    /**
     * token() is read on every request, and a null token sends no Authorization header.
     */
    private fun authHeaders(): Map<String, String> = token()?.let { mapOf("Authorization" to "Device $it") } ?: emptyMap()

    /**
     * Blank bodies, or bodies that don't parse as ApiProblem, give null instead of throwing.
     */
    private fun problemCode(body: String): String? =
        if (body.isBlank()) null else runCatching { nabizJson.decodeFromString(ApiProblem.serializer(), body).code }.getOrNull()

    // Uploads a keyed payload; paths without a known endpoint are dropped.
    suspend fun post(path: String, json: String): Pair<Delivery, ApiResult.Failed?> {
        // Status -1 marks that no request was sent.
        val e = ApiRoutes.endpoint(path) ?: return Delivery.DROP to ApiResult.Failed(-1, "UNKNOWN_PATH")
        val res = transport.execute(HttpRequest("POST", ApiRoutes.url(baseUrl, e), authHeaders(), ApiRoutes.body(path, json)))
        val d = HttpPolicy.classify(res.status)
        // Only SENT clears the error, so a 503 with an empty body gives Failed(503, null).
        return d to (if (d == Delivery.SENT) null else ApiResult.Failed(res.status, problemCode(res.body)))
    }

    /**
     * Pairing is sent with no Authorization header, even when a token exists.
     */
    suspend fun pair(req: PairRequest): ApiResult<PairResponse> =
        decode(
            transport.execute(
                HttpRequest(
                    "POST",
                    ApiRoutes.url(baseUrl, ApiRoutes.PAIR),
                    emptyMap(),
                    nabizJson.encodeToString(PairRequest.serializer(), req),
                ),
            ),
            PairResponse.serializer(),
        )

    suspend fun self(): ApiResult<DeviceSelfDto> =
        decode(
            transport.execute(HttpRequest("GET", ApiRoutes.url(baseUrl, ApiRoutes.SELF), authHeaders())),
            DeviceSelfDto.serializer(),
        )

    // ETag/304-aware config poll.
    suspend fun config(ifNoneMatch: String?): ApiResult<WatchConfigDto> {
        val headers = authHeaders() + (ifNoneMatch?.let { mapOf("If-None-Match" to it) } ?: emptyMap())
        val res = transport.execute(HttpRequest("GET", ApiRoutes.url(baseUrl, ApiRoutes.CONFIG), headers))
        // This is checked before decode, which would otherwise turn 304 into Failed.
        if (res.status == 304) return ApiResult.NotModified
        return decode(res, WatchConfigDto.serializer())
    }

    private fun <T> decode(res: HttpResponse, ser: KSerializer<T>): ApiResult<T> =
        when {
            // A 2xx body that fails to decode becomes BAD_BODY, and the ETag is looked up only
            // under the lowercase "etag" key.
            res.status in 200..299 ->
                runCatching { ApiResult.Ok(nabizJson.decodeFromString(ser, res.body), res.headers["etag"]) }
                    .getOrElse { ApiResult.Failed(res.status, "BAD_BODY") }
            res.status == 401 -> ApiResult.Auth(problemCode(res.body))
            else -> ApiResult.Failed(res.status, problemCode(res.body))
        }
}
