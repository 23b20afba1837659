// Stands in for the care organisation's HTTP API, for runs and tests only.
package com.velvanix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.MedicationDto
import com.velvanix.shared.WaterGoalDto
import com.velvanix.shared.nabizJson
import com.velvanix.wear.org.ApiProblem
import com.velvanix.wear.org.DeviceSelfDto
import com.velvanix.wear.org.OrgSummaryDto
import com.velvanix.wear.org.PairRequest
import com.velvanix.wear.org.PairResponse
import com.velvanix.wear.org.ResidentSummaryDto
import com.velvanix.wear.org.WatchConfigDto
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Duration
import java.util.UUID

/**
 * A small org API server on 127.0.0.1 that keeps its own state. A host uses it like this:
 *
 *     val api = OrgApiStandIn(); val base = api.start()      // "http://127.0.0.1:<port>/"
 *     api.addResident(ResidentSummaryDto("r1", "Ayşe"), rules = HrRulesDto(highBpm = 110))
 *     val code = api.issueCode("r1")                         // one-time, 6 digits
 *     OrgPrefs.setApiBase(base); OrgSync.chooseOrg(app); OrgSync.pair(app, code)
 *     api.editConfig("r1") { it.copy(waterGoal = WaterGoalDto(10)) }    // next poll gets it
 *     api.unassign(OrgPrefs.deviceId()!!) / assign / suspend / revoke
 *     api.posted("api/me/water-logs")                        // bodies, in order
 *     api.reset() between tests, api.stop() at the end.
 *
 * Codes are issued for residents only (a pairing answer names one); an unassigned device is made
 * by unassigning it after pairing.
 */
class OrgApiStandIn {
    enum class DeviceState { ASSIGNED, UNASSIGNED, SUSPENDED, REVOKED }

    data class Device(val id: String, val token: String, val residentId: String?, val state: DeviceState)

    private class Code(val residentId: String, val expiresAt: Long)

    private class Reply(val status: Int, val body: String? = null, val etag: String? = null)

    private var server: HttpServer? = null
    private val random = SecureRandom()

    var org = DEFAULT_ORG
        @Synchronized get
        @Synchronized set
    private val configs = LinkedHashMap<String, WatchConfigDto>()
    private val codes = HashMap<String, Code>()
    private val devices = LinkedHashMap<String, Device>()
    private val posts = ArrayList<Pair<String, String>>()
    private var version = 0
    private var badInRow = 0
    private var lastBadAt = 0L

    /** Starts on a free port (once); returns the base URL to give OrgPrefs.setApiBase. */
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/", ::handle)
            it.start()
            server = it
        }
        return "http://127.0.0.1:${s.address.port}/"
    }

    /** Outside the lock: stopping waits for a request in flight, which needs the lock. */
    fun stop() {
        synchronized(this) { server.also { server = null } }?.stop(0)
    }

    /** Forgets the org's residents, codes, devices and posts; the server keeps running. */
    @Synchronized
    fun reset() {
        org = DEFAULT_ORG
        configs.clear(); codes.clear(); devices.clear(); posts.clear()
        badInRow = 0
    }

    /** Adds (or replaces) a resident with its watch config; returns that config. */
    @Synchronized
    fun addResident(
        resident: ResidentSummaryDto,
        timeZone: String = "Europe/Istanbul",
        locale: String = "tr",
        rules: HrRulesDto = HrRulesDto(),
        medications: List<MedicationDto> = emptyList(),
        waterGoal: WaterGoalDto = WaterGoalDto(),
    ): WatchConfigDto = WatchConfigDto(nextVersion(), resident, timeZone, locale, rules, medications, waterGoal)
        .also { configs[resident.id] = it }

    @Synchronized
    fun config(residentId: String): WatchConfigDto = configs.getValue(residentId)

    /** Edits a resident's config; every edit gets a new version, hence a new ETag. */
    @Synchronized
    fun editConfig(residentId: String, change: (WatchConfigDto) -> WatchConfigDto): WatchConfigDto =
        change(config(residentId)).copy(version = nextVersion()).also { configs[residentId] = it }

    /** A fresh one-time pairing code for [residentId], valid for [ttl]. */
    @Synchronized
    fun issueCode(residentId: String, ttl: Duration = Duration.ofMinutes(10)): String {
        require(residentId in configs) { "unknown resident $residentId" }
        var code: String
        do code = "%06d".format(random.nextInt(1_000_000)) while (code in codes)
        codes[code] = Code(residentId, System.currentTimeMillis() + ttl.toMillis())
        return code
    }

    @Synchronized
    fun devices(): List<Device> = devices.values.toList()

    @Synchronized
    fun device(id: String): Device = devices.getValue(id)

    /** Assigns (or reassigns) a device to a resident; this also lifts a suspension. */
    @Synchronized
    fun assign(deviceId: String, residentId: String) {
        require(residentId in configs) { "unknown resident $residentId" }
        devices[deviceId] = device(deviceId).copy(residentId = residentId, state = DeviceState.ASSIGNED)
    }

    @Synchronized
    fun unassign(deviceId: String) {
        devices[deviceId] = device(deviceId).copy(residentId = null, state = DeviceState.UNASSIGNED)
    }

    @Synchronized
    fun suspend(deviceId: String) {
        devices[deviceId] = device(deviceId).copy(state = DeviceState.SUSPENDED)
    }

    @Synchronized
    fun revoke(deviceId: String) {
        devices[deviceId] = device(deviceId).copy(state = DeviceState.REVOKED)
    }

    /** Bodies posted to [path] (e.g. "api/me/water-logs"), oldest first. */
    @Synchronized
    fun posted(path: String): List<String> = posts.filter { it.first == path.trim('/') }.map { it.second }

    /** Everything posted, as (path, body), in order. */
    @Synchronized
    fun posted(): List<Pair<String, String>> = posts.toList()

    private fun nextVersion() = (++version).toString()

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val h = ex.requestHeaders
        val r = synchronized(this) {
            route("${ex.requestMethod} ${ex.requestURI.path.trim('/')}", h.getFirst("Authorization"), h.getFirst("If-None-Match"), body)
        }
        r.etag?.let { ex.responseHeaders.set("ETag", it) }
        val bytes = r.body?.toByteArray(Charsets.UTF_8)
        if (bytes != null) ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(r.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun route(call: String, auth: String?, ifNoneMatch: String?, body: String): Reply {
        if (call == "POST api/devices/pair") return pair(body)
        val path = call.substringAfter(' ')
        if (call != "GET api/devices/self" && call != "GET api/devices/self/config" &&
            !(call.startsWith("POST ") && path in ME_PATHS)
        ) return problem(404, "NOT_FOUND")
        val dev = devices.values.find { auth == "Device ${it.token}" } ?: return problem(401, "DEVICE_INVALID")
        when (dev.state) {
            DeviceState.REVOKED -> return problem(401, "DEVICE_REVOKED")
            DeviceState.SUSPENDED -> return problem(401, "ORG_SUSPENDED")
            else -> {}
        }
        val cfg = dev.residentId?.takeIf { dev.state == DeviceState.ASSIGNED }?.let(configs::getValue)
        if (path == "api/devices/self") {
            val self = DeviceSelfDto(dev.id, org, cfg != null, cfg?.resident, cfg?.timeZone, cfg?.locale)
            return Reply(200, nabizJson.encodeToString(DeviceSelfDto.serializer(), self))
        }
        if (cfg == null) return problem(401, "DEVICE_UNASSIGNED")
        if (path == "api/devices/self/config") {
            val etag = "\"${cfg.version}\""
            return if (ifNoneMatch == etag) Reply(304, etag = etag)
            else Reply(200, nabizJson.encodeToString(WatchConfigDto.serializer(), cfg), etag)
        }
        posts += path to body
        return Reply(201)
    }

    private fun pair(body: String): Reply {
        val now = System.currentTimeMillis()
        // After MAX_BAD wrong codes in a row every attempt is refused until LOCK_MS pass.
        if (badInRow >= MAX_BAD && now < lastBadAt + LOCK_MS) return problem(429, "PAIRING_RATE_LIMITED")
        val req = runCatching { nabizJson.decodeFromString(PairRequest.serializer(), body) }
            .getOrElse { return problem(400, "BAD_REQUEST") }
        val code = codes[req.code]
        if (code == null || now > code.expiresAt) {
            badInRow++; lastBadAt = now
            return if (code == null) problem(404, "PAIRING_INVALID") else problem(410, "PAIRING_EXPIRED")
        }
        badInRow = 0
        codes.remove(req.code)
        val dev = Device("dev-${devices.size + 1}", UUID.randomUUID().toString(), code.residentId, DeviceState.ASSIGNED)
        devices[dev.id] = dev
        val cfg = configs.getValue(code.residentId)
        val resp = PairResponse(dev.token, dev.id, org, cfg.resident, cfg.timeZone, cfg.locale)
        return Reply(200, nabizJson.encodeToString(PairResponse.serializer(), resp))
    }

    private fun problem(status: Int, code: String) =
        Reply(status, nabizJson.encodeToString(ApiProblem.serializer(), ApiProblem(status = status, code = code)))

    private companion object {
        val DEFAULT_ORG = OrgSummaryDto("org-1", "Huzur Bakımevi", "CARE_HOME")
        val ME_PATHS = setOf(
            "api/me/heart-rate/batch", "api/me/steps", "api/me/location", "api/me/water-logs",
            "api/me/medication-logs", "api/me/watch-status", "api/me/events",
        )
        const val MAX_BAD = 5
        const val LOCK_MS = 60_000L
    }
}
