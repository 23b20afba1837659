package com.velvanix.wear.org

import android.net.Network
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [HttpTransport] over HttpURLConnection, bound to [network] when the lease names one. A request
 * that gets no HTTP answer comes back as status 0, which HttpPolicy treats as RETRY.
 */
class UrlConnectionTransport(private val network: Network?) : HttpTransport {
    override suspend fun execute(req: HttpRequest): HttpResponse = withContext(Dispatchers.IO) {
        val url = URL(req.url)
        var conn: HttpURLConnection? = null
        try {
            conn = (network?.openConnection(url) ?: url.openConnection()) as HttpURLConnection
            conn.requestMethod = req.method
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            req.headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            if (req.body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(req.body.toByteArray(Charsets.UTF_8)) }
            }
            val status = conn.responseCode
            // Keys are lower-cased so callers can look up "etag" whatever case the server used;
            // the null key is the status line.
            val headers = conn.headerFields.entries
                .filter { it.key != null && it.value.isNotEmpty() }
                .associate { it.key.lowercase() to it.value.first() }
            // 4xx/5xx bodies come from the error stream, which is null when there is no body.
            val stream = if (status >= 400) conn.errorStream else conn.inputStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            HttpResponse(status, headers, body)
        } catch (e: IOException) {
            HttpResponse(0)
        } finally {
            conn?.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 15_000
    }
}
