/*
 * Plain JVM tests, without Robolectric, of the link and protocol pieces. OutboxFlusher runs over
 * an in-memory Queue and a FakeCarrier whose reply is chosen by payload. ApiClient runs over a
 * Transport that records requests. The pure policies and parsers are checked against tables of
 * inputs and expected results: HTTP classification, pairing errors, pairing QR parsing, 401
 * routing and poll intervals, the etag cache, and URL and resident-line helpers.
 */
package com.velvanix.wear.org

import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.WaterGoalDto
import com.velvanix.shared.nabizJson
import com.velvanix.wear.data.PendingMessage
import com.velvanix.wear.link.Carrier
import com.velvanix.wear.link.CarrierSession
import com.velvanix.wear.link.MessageQueue
import com.velvanix.wear.link.OutboxFlusher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProtocolTest {
    /**
     * Ids are m0, m1, … in the order items are added; remove deletes by id set.
     */
    private class Queue : MessageQueue {
        val items = mutableListOf<PendingMessage>()
        private var n = 0
        override fun add(path: String, json: String) { items += PendingMessage("m${n++}", path, json, 0) }
        override fun snapshot() = items.toList()
        override fun remove(ids: Set<String>) { items.removeAll { it.id in ids } }
        fun jsons() = items.map { it.json }
    }

    /** Replies by json; records deliveries and what the queue held when the session closed. */
    private class FakeCarrier(val queue: Queue, val replies: MutableMap<String, Delivery>) : Carrier {
        var online = true
        val delivered = mutableListOf<String>()
        var atClose: List<String>? = null
        var onDeliver: () -> Unit = {}
        /**
         * Only /phone-only is refused, so messages for it must stay queued.
         */
        override fun accepts(path: String) = path != "/phone-only"
        /**
         * When offline, open returns null and no session exists.
         */
        override suspend fun open(): CarrierSession? = if (!online) null else object : CarrierSession {
            override suspend fun deliver(path: String, json: String): Delivery {
                delivered += json
                onDeliver()
                return replies.getValue(json)
            }
            override fun close() { atClose = queue.jsons() }
        }
    }

    @Test
    fun sendOrQueueKeepsOnlyWhatMayStillGoOut() = runBlocking {
        // Maps each outcome's name to itself, so the payload "RETRY" is answered with RETRY.
        val replies = Delivery.entries.associateBy { it.name }
        // SENT goes out and is not kept. DROP is neither sent nor kept. RETRY and AUTH are kept
        // for a later try.
        for ((json, sent, kept) in listOf(Triple("SENT", true, false), Triple("DROP", false, false), Triple("RETRY", false, true), Triple("AUTH", false, true))) {
            val q = Queue()
            val c = FakeCarrier(q, replies.toMutableMap())
            assertEquals(json, sent, OutboxFlusher.sendOrQueue(q, c, "/event", json))
            assertEquals(json, if (kept) listOf(json) else listOf(), q.jsons())
            // The queue at close equals the final queue, so queueing finished before the session
            // closed.
            assertEquals(json, q.jsons(), c.atClose)
        }
        val q = Queue()
        val c = FakeCarrier(q, replies.toMutableMap())
        // A refused path and an offline carrier both return false. Each message is queued and
        // nothing is delivered.
        assertFalse(OutboxFlusher.sendOrQueue(q, c, "/phone-only", "SENT"))
        c.online = false
        assertFalse(OutboxFlusher.sendOrQueue(q, c, "/event", "SENT"))
        assertEquals(listOf("SENT", "SENT"), q.jsons())
        assertEquals(listOf<String>(), c.delivered)
    }

    @Test
    fun flushGoesInOrderAndStopsAtTheFirstRetryOrAuth() = runBlocking {
        val q = Queue()
        // Trace: a is SENT and removed; b is for /phone-only and skipped but kept; c is DROP and
        // removed; d is RETRY and stops the flush, so e is never tried. The first delivery adds f,
        // while the queue still holds 5 items, so the result is b, d, e, f.
        val r = mutableMapOf("a" to Delivery.SENT, "c" to Delivery.DROP, "d" to Delivery.RETRY, "e" to Delivery.SENT)
        val c = FakeCarrier(q, r)
        listOf("a", "b", "c", "d", "e").forEach { q.add(if (it == "b") "/phone-only" else "/event", it) }
        c.onDeliver = { if (q.items.size == 5) q.add("/event", "f") }
        OutboxFlusher.flush(q, c)
        assertEquals(listOf("a", "c", "d"), c.delivered)
        assertEquals(listOf("b", "d", "e", "f"), q.jsons())
        assertEquals(q.jsons(), c.atClose)
        // AUTH also stops at d: the next flush delivers only d, because b is still skipped.
        r["d"] = Delivery.AUTH
        OutboxFlusher.flush(q, c)
        assertEquals(listOf("a", "c", "d", "d"), c.delivered)
        // An offline flush leaves the queue untouched.
        c.online = false
        OutboxFlusher.flush(q, c)
        assertEquals(listOf("b", "d", "e", "f"), q.jsons())
    }

    private class Transport(var res: HttpResponse) : HttpTransport {
        val sent = mutableListOf<HttpRequest>()
        override suspend fun execute(req: HttpRequest) = res.also { sent += req }
    }

    @Test
    fun apiClientAuthenticatesWrapsAndMapsResults() = runBlocking {
        val t = Transport(HttpResponse(201))
        val api = ApiClient("api.example", { "tok" }, t)
        assertEquals(Delivery.SENT to null, api.post("/hr-batch", """[{"bpm":70}]"""))
        // /hr-batch is posted to api/me/heart-rate/batch, with the array wrapped as {"samples":
        // …}.
        assertEquals(HttpRequest("POST", "http://api.example/api/me/heart-rate/batch", mapOf("Authorization" to "Device tok"), """{"samples":[{"bpm":70}]}"""), t.sent.last())
        // An unknown path is dropped without a request, so the sent count stays at 1.
        assertEquals(Delivery.DROP, api.post("/nowhere", "{}").first)
        assertEquals(1, t.sent.size)
        // A 422 with a body code drops the message and reports Failed(422, "BAD_BPM").
        t.res = HttpResponse(422, body = """{"code":"BAD_BPM"}""")
        assertEquals(Delivery.DROP to ApiResult.Failed(422, "BAD_BPM"), api.post("/event", "{}"))
        t.res = HttpResponse(401, body = """{"code":"DEVICE_REVOKED"}""")
        assertEquals(ApiResult.Auth("DEVICE_REVOKED"), api.self())
        // A non-JSON error body gives a null code. A 200 whose body does not decode gives
        // BAD_BODY.
        t.res = HttpResponse(503, body = "<html>")
        assertEquals(ApiResult.Failed(503, null), api.self())
        t.res = HttpResponse(200, body = "{}")
        assertEquals(ApiResult.Failed(200, "BAD_BODY"), api.self())
        t.res = HttpResponse(304)
        // The given etag goes out as If-None-Match and 304 maps to NotModified. With a null etag
        // the header is left out, and a 200 returns the config with the reply's etag.
        assertEquals(ApiResult.NotModified, api.config("\"v1\""))
        assertEquals("\"v1\"", t.sent.last().headers["If-None-Match"])
        val cfg = WatchConfigDto("v2", ResidentSummaryDto("r1", "Ayşe"), "UTC", "tr", HrRulesDto(), listOf(), WaterGoalDto())
        t.res = HttpResponse(200, mapOf("etag" to "\"v2\""), nabizJson.encodeToString(WatchConfigDto.serializer(), cfg))
        assertEquals(ApiResult.Ok(cfg, "\"v2\""), api.config(null))
        assertFalse("If-None-Match" in t.sent.last().headers)
    }

    @Test
    fun httpStatusesClassifyAtTheirBoundaries() {
        // 2xx is SENT and 401 is AUTH. 408, 429, 5xx and 0 are RETRY. Everything else is DROP,
        // including 199, 300, 400 and 499.
        val statuses = listOf(199, 200, 299, 300, 400, 401, 408, 429, 499, 500, 0)
        val expected = "DROP SENT SENT DROP DROP AUTH RETRY RETRY DROP RETRY RETRY"
        assertEquals(expected, statuses.joinToString(" ") { HttpPolicy.classify(it).name })
    }

    @Test
    fun pairErrorsPreferTheBodyCodeAndExpiry() {
        // The body code wins over the status: PAIRING_EXPIRED or a 410 gives EXPIRED, and
        // PAIRING_INVALID gives INVALID even on 500 or 429. Without a code, 400 and 404 give
        // INVALID, 429 gives TOO_MANY, 0 gives NETWORK and 503 gives SERVER.
        val cases = listOf(404 to "PAIRING_EXPIRED", 410 to null, 500 to "PAIRING_INVALID", 429 to "PAIRING_INVALID", 400 to null, 404 to null, 429 to null, 0 to null, 503 to null)
        val expected = "EXPIRED EXPIRED INVALID INVALID INVALID INVALID TOO_MANY NETWORK SERVER"
        assertEquals(expected, cases.joinToString(" ") { (s, c) -> PairErrors.of(s, c).name })
    }

    @Test
    fun pairQrReadsTypedCodesProvisioningUrisAndBareUrls() {
        // Spaces and dashes are stripped from six-digit codes. The URI scheme matches in any case.
        // A non-HTTP api is dropped while the code is kept. A bare host:port becomes an http URL
        // ending in a slash.
        assertEquals(PairQr("428917", null), PairQr.parse(" 428 917 "))
        assertEquals(PairQr("428917", null), PairQr.parse("428-917"))
        assertEquals(PairQr("428917", "https://api.example/"), PairQr.parse("velvanix://pair?code=428917&api=https%3A%2F%2Fapi.example"))
        assertEquals(PairQr("428917", null), PairQr.parse("VELVANIX://pair?code=428917&api=ftp%3A%2F%2Fx"))
        assertEquals(PairQr(null, "http://10.0.0.2:8080/"), PairQr.parse("10.0.0.2:8080"))
        // Rejected inputs: five or seven digits, a malformed or missing code, a bad percent
        // escape, free text, empty and null.
        val rejected = listOf("42891", "4289170", "velvanix://pair?code=12&api=ftp%3A%2F%2Fx", "velvanix://pair", "velvanix://pair?code=428917&api=100%", "no such thing", "", null)
        rejected.forEach { assertNull(it, PairQr.parse(it)) }
    }

    @Test
    fun a401RoutesByItsCodeAndEachStatePollsAtItsPace() {
        // UNASSIGNED clears only the outbox, SUSPENDED keeps both token and outbox, and REVOKED
        // clears both with its reason.
        assertEquals(AuthAction(OrgState.UNASSIGNED, clearToken = false, clearOutbox = true), DeviceAuthPolicy.on401("DEVICE_UNASSIGNED"))
        assertEquals(AuthAction(OrgState.SUSPENDED, clearToken = false, clearOutbox = false), DeviceAuthPolicy.on401("ORG_SUSPENDED"))
        assertEquals(AuthAction(OrgState.NOT_PAIRED, true, true, UnpairReason.REVOKED), DeviceAuthPolicy.on401("DEVICE_REVOKED"))
        val invalid = AuthAction(OrgState.NOT_PAIRED, true, true, UnpairReason.INVALID)
        // Code matching is case-sensitive: lowercase, unknown and null codes all give INVALID.
        listOf("DEVICE_INVALID", "device_revoked", null).forEach { assertEquals(invalid, DeviceAuthPolicy.on401(it)) }
        val polls = OrgState.entries.map { DeviceAuthPolicy.pollIntervalMs(it) }
        // Intervals follow OrgState declaration order, and the first state never polls.
        assertEquals(listOf(Long.MAX_VALUE, 300_000L, 60_000L, 900_000L), polls)
    }

    @Test
    fun etagCacheTakesTheHeaderThenTheVersionAndKeepsItOn304OrFailure() {
        // A 200 takes the etag header, and a blank header falls back to the quoted version. 304
        // and 500 return false and keep the value. A 204 with neither header nor version clears
        // the etag to null.
        val c = EtagCache("\"a\"")
        assertTrue(c.onResponse(200, "\"h\"", "5"))
        assertEquals("\"h\"", c.requestHeader())
        assertTrue(c.onResponse(200, " ", "7"))
        assertEquals("\"7\"", c.etag)
        assertFalse(c.onResponse(304, "\"x\"", "8"))
        assertFalse(c.onResponse(500, "\"x\"", "9"))
        assertEquals("\"7\"", c.etag)
        assertTrue(c.onResponse(204, null, null))
        assertNull(c.etag)
    }

    @Test
    fun baseUrlsNormaliseAndValidateAndTheResidentLineDropsMissingParts() {
        assertEquals("http://api.example/", normalizeBaseUrl(" api.example "))
        assertEquals("https://a.b/x/", normalizeBaseUrl("https://a.b/x"))
        assertEquals("", normalizeBaseUrl("  "))
        assertTrue(isValidBaseUrl("https://a.b:8443/x"))
        listOf("ftp://a.b", "http://", "", null).forEach { assertFalse(it.toString(), isValidBaseUrl(it)) }
        assertEquals("Ayşe · Oda 12", residentLine("Ayşe", "12", "Oda"))
        assertEquals("Ayşe", residentLine("Ayşe", " ", "Oda"))
        assertNull(residentLine(" ", "12", "Oda"))
    }
}
