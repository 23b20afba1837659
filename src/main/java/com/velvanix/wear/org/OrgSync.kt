/*
 * Runs the watch's organization-mode work in the background. A coroutine started by start calls
 * tick over and over. Under a mutex, tick either pulls configuration and then flushes the upload
 * queue (ACTIVE) or polls the device's own status (UNASSIGNED or SUSPENDED). Between ticks the
 * loop waits on a conflated channel: with no limit while not paired, otherwise up to a policy
 * interval, and nudge wakes it early. Every server call goes through withClient, which leases a
 * Wi-Fi network. Pairing, 401 handling and leaving the mode clear OrgPrefs, Outbox and the config
 * paths in a fixed order, so data from a previous pairing or resident is not sent.
 */
package com.velvanix.wear.org

import android.content.Context
import android.os.Build
import android.util.Log
import com.velvanix.shared.DisplaySettings
import com.velvanix.shared.FontScale
import com.velvanix.shared.HrRulesDto
import com.velvanix.shared.MedicationDto
import com.velvanix.shared.ThemeMode
import com.velvanix.shared.WaterGoalDto
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.AppScope
import com.velvanix.wear.BuildConfig
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.link.ConfigSync
import com.velvanix.wear.link.Uplink
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer

/** Org-mode çalışma döngüsü.
 *
 *  • Modda olduğu sürece arka planda döner; ağ yoksa çevrimdışı işaretleyip bekler.
 *  • [ACTIVE]: yapılandırmayı çek, sonra yükleme kuyruğunu gönder.
 *  • [UNASSIGNED]/[SUSPENDED]: yalnızca cihaz durumunu yokla.
 *  • Adımlar bir kilit altında sırayla çalışır; iki tick aynı anda yürümez. */
object OrgSync {
    private const val TAG = "OrgSync"

    /* Birleşen (CONFLATED) kanal: bekleyen ateşlemeler tek uyandırmaya iner. */
    internal val nudges = Channel<Unit>(Channel.CONFLATED)
    /**
     * Serializes tick bodies, because the loop and direct callers such as pair can both call tick;
     * a second caller waits until the first finishes.
     */
    private val tickMutex = Mutex()
    /**
     * The running loop job. start reads it so that a second loop is never launched, and leaveOrg
     * cancels it.
     */
    private var loop: Job? = null

    fun start(context: Context) {
        if (!OrgPrefs.isOrg) return
        // The loop outlives the caller, so it keeps the application context rather than the one
        // passed in.
        val app = context.applicationContext
        // When a loop is already running, waking it early is enough.
        if (loop?.isActive == true) {
            nudge(); return
        }
        loop = AppScope.launch {
            // The mode is checked again on each pass, so the loop ends once the mode is no longer
            // ORG.
            while (OrgPrefs.isOrg) {
                // Failures are logged and swallowed so that one bad tick does not end the loop.
                runCatching { tick(app) }.onFailure { Log.w(TAG, "tick failed", it) }
                // The state is read after tick because tick may have changed it, for example
                // checkSelf moving to ACTIVE.
                val st = OrgPrefs.state.value
                if (st == OrgState.NOT_PAIRED) {
                    // With no timeout, only a nudge can wake the loop here, such as the one start
                    // sends after pair succeeds.
                    nudges.receive() // eşleme gelene kadar bekle
                } else {
                    // aralık dolana ya da ateşlenene kadar bekle
                    withTimeoutOrNull(DeviceAuthPolicy.pollIntervalMs(st)) {
                        nudges.receive()
                    }
                }
            }
        }
    }

    /** Döngüyü beklemeden uyandırır. */
    fun nudge() {
        // trySend on a conflated channel never suspends. Three nudges during one tick still cause
        // only one extra tick.
        nudges.trySend(Unit)
    }

    suspend fun tick(context: Context) {
        if (!OrgPrefs.isOrg) return
        tickMutex.withLock {
            when (OrgPrefs.state.value) {
                // Uploads are flushed only when syncConfig reports the configuration as current.
                // An auth or network failure therefore skips the flush.
                OrgState.ACTIVE -> if (syncConfig(context)) Uplink.flush(context)
                OrgState.UNASSIGNED, OrgState.SUSPENDED -> checkSelf(context)
                OrgState.NOT_PAIRED -> { /* sadece eşleme yolu */
                }
            }
        }
    }

    /** Wi-Fi ağı alınamazsa çevrimdışı işaretler ve null döner; kira her durumda kapatılır. */
    private suspend fun <T> withClient(
        context: Context,
        base: String = OrgPrefs.apiBase(),
        block: suspend (ApiClient) -> T,
    ): T? {
        val lease = WifiNetwork.acquire(context)
        if (lease == null) {
            OrgPrefs.setOnline(false)
            return null
        }
        try {
            // OrgPrefs::token is passed as a function reference, not as the token's current value.
            val client = ApiClient(base, OrgPrefs::token, UrlConnectionTransport(lease.network))
            return block(client)
        } finally {
            // The lease is closed in finally, so it is released even when the block throws or the
            // coroutine is cancelled.
            lease.close()
        }
    }

    /* ── Eşleme ───────────────────────────────────────────── */

    /** @return null = başarı; yoksa hata. */
    suspend fun pair(context: Context, code: String): PairError? {
        val baseUrl = OrgPrefs.apiBase()
        // A malformed base URL is rejected before any network lease is taken.
        if (!isValidBaseUrl(baseUrl)) return PairError.BAD_ADDRESS
        return withClient(context, baseUrl) {
            it.pair(PairRequest(code, Build.MODEL, BuildConfig.VERSION_NAME))
        }.let { r ->
            when (r) {
                // null here means withClient found no Wi-Fi network.
                null -> PairError.NETWORK
                is ApiResult.Ok -> {
                    val app = context.applicationContext
                    // The old outbox and configuration are cleared before the new pairing is
                    // saved, so nothing from the previous pairing reaches the new server.
                    Outbox.clear() // önceki eşlemenin verisi gönderilmesin
                    resetConfig(app) // eski yapılandırmayı sıfırla
                    try {
                        OrgPrefs.savePairing(r.value)
                    } catch (e: Exception) {
                        // token yazılamadıysa eşleme tamamlanmış sayılmaz
                        Log.e(TAG, "token could not be stored", e)
                        // return@let leaves only the let block, so pair returns SERVER and the
                        // mode is never switched to ORG.
                        return@let PairError.SERVER
                    }
                    OrgPrefs.setMode(AppMode.ORG)
                    OrgPrefs.setOnline(true)
                    applyOrgDisplay(app, r.value.locale)
                    start(app)
                    // This direct tick makes pair suspend until the first pull has finished. The
                    // mutex keeps it from overlapping the tick that the loop runs.
                    tick(app) // hemen çek
                    null
                }

                is ApiResult.Failed -> PairErrors.of(r.status, r.code)
                    .also { if (it == PairError.NETWORK) OrgPrefs.setOnline(false) }

                is ApiResult.Auth -> PairError.INVALID
                is ApiResult.NotModified -> PairError.SERVER
            }
        }
    }

    /* ── Yapılandırma çekme ───────────────────────────────── */

    /** @return true = yapılandırma uygulandı / zaten güncel (yükleme için güvenli). */
    suspend fun syncConfig(context: Context): Boolean {
        val cache = EtagCache(OrgPrefs.etag())
        // With no Wi-Fi, false is returned so that the caller skips the flush.
        val r = withClient(context) { it.config(cache.requestHeader()) } ?: return false
        return when (r) {
            is ApiResult.NotModified -> {
                OrgPrefs.setOnline(true); true
            }

            is ApiResult.Ok -> {
                OrgPrefs.setOnline(true)
                // The new etag is stored only after applyConfig finishes. If applying throws, the
                // old etag stays and the next pull fetches the configuration again.
                if (cache.onResponse(200, r.etag, r.value.version)) {
                    val app = context.applicationContext
                    applyConfig(app, r.value)
                    OrgPrefs.setEtag(cache.etag)
                }
                // true is returned even when the cache declines the response, because the server
                // was reached with a valid token.
                true
            }

            is ApiResult.Auth -> {
                // An auth response returns false, so tick does not flush uploads under a token
                // that was rejected.
                applyAuth(context, r.code); false
            }

            is ApiResult.Failed -> {
                onFailed(r); false
            }
        }
    }

    suspend fun checkSelf(context: Context) {
        val r = withClient(context) { it.self() } ?: return
        when (r) {
            is ApiResult.Ok -> {
                OrgPrefs.setOnline(true)
                val s = r.value
                if (!s.assigned || s.resident == null) {
                    // Sakin atanmamış: bekleme durumuna düş
                    OrgPrefs.setInfo(OrgInfo(s.org.name))
                    OrgPrefs.setState(OrgState.UNASSIGNED)
                    return
                }
                val cur = OrgPrefs.info.value
                // The comparison must happen before setInfo overwrites the current resident.
                val sameResident = cur.residentId == s.resident.id
                OrgPrefs.setInfo(
                    OrgInfo(s.org.name, s.resident.id, s.resident.displayName,
                        s.resident.room, s.resident.floor, s.timeZone, s.locale)
                )
                // Example: the resident changes from id A to id B. Pending records for A are
                // cleared, and the etag is dropped, so the next pull does not reuse A's etag.
                if (!sameResident) { // başka sakine geçiş: eski veri uçmasın
                    Outbox.clear()
                    OrgPrefs.setEtag(null)
                }
                // Once ACTIVE is set, this same tick pulls configuration and flushes, without
                // waiting for the next interval.
                OrgPrefs.setState(OrgState.ACTIVE)
                if (syncConfig(context)) Uplink.flush(context)
            }

            is ApiResult.Auth -> applyAuth(context, r.code)
            is ApiResult.Failed -> onFailed(r)
            is ApiResult.NotModified -> { /* burada beklenmez */
            }
        }
    }

    private fun onFailed(f: ApiResult.Failed) {
        // 1..499 arası durum sunucuya ulaşıldığını gösterir; 5xx ve diğerleri çevrimdışı sayılır
        OrgPrefs.setOnline(f.status in 1..499)
    }

    /* ── Bant uygulama ────────────────────────────────────── */

    fun applyConfig(context: Context, cfg: WatchConfigDto) {
        ConfigSync.apply(
            context,
            WearPaths.CONFIG_RULES,
            nabizJson.encodeToString(HrRulesDto.serializer(), cfg.rules)
        )
        ConfigSync.apply(
            context,
            WearPaths.CONFIG_MEDICATIONS,
            nabizJson.encodeToString(ListSerializer(MedicationDto.serializer()), cfg.medications)
        )
        ConfigSync.apply(
            context,
            WearPaths.CONFIG_WATER,
            nabizJson.encodeToString(WaterGoalDto.serializer(), cfg.waterGoal)
        )
        // Only the language follows the server here; keepTheme leaves the user's theme and font
        // scale unchanged.
        if (WearPrefs.display.value.locale != cfg.locale) {
            applyOrgDisplay(context, cfg.locale, keepTheme = true)
        }
        val cur = OrgPrefs.info.value
        // copy keeps the existing orgName, which this config does not carry.
        OrgPrefs.setInfo(
            cur.copy(
                residentId = cfg.resident.id, residentName = cfg.resident.displayName,
                room = cfg.resident.room, floor = cfg.resident.floor,
                timeZone = cfg.timeZone, locale = cfg.locale
            )
        )
    }

    private fun resetConfig(context: Context) {
        // Varsayılan yapılandırmaya dön
        ConfigSync.apply(
            context,
            WearPaths.CONFIG_RULES,
            nabizJson.encodeToString(HrRulesDto.serializer(), HrRulesDto())
        )
        // An empty JSON array means no medications, matching the list serializer used in
        // applyConfig.
        ConfigSync.apply(context, WearPaths.CONFIG_MEDICATIONS, "[]")
        ConfigSync.apply(
            context,
            WearPaths.CONFIG_WATER,
            nabizJson.encodeToString(WaterGoalDto.serializer(), WaterGoalDto())
        )
    }

    fun applyOrgDisplay(context: Context, locale: String?, keepTheme: Boolean = false) {
        val cur = WearPrefs.display.value
        /* Org modunda tema yüksek kontrast, yazı büyük olur; keepTheme ise
           yalnızca dili günceller. Dil verilmezse mevcut dil korunur. */
        val next = if (keepTheme) cur.copy(locale = locale ?: cur.locale)
        else DisplaySettings(
            themeMode = ThemeMode.HIGH_CONTRAST, fontScale = FontScale.LARGE,
            locale = locale ?: cur.locale
        )
        ConfigSync.apply(
            context,
            WearPaths.CONFIG_DISPLAY,
            nabizJson.encodeToString(DisplaySettings.serializer(), next)
        )
    }

    /* ── Yetkilendirme ────────────────────────────────────── */

    fun applyAuth(context: Context, code: String?) {
        // The policy maps the server's 401 code to a target state and says which local data to
        // clear.
        val act = DeviceAuthPolicy.on401(code)
        val prev = OrgPrefs.state.value
        // An unchanged state with no token clearing returns early, avoiding repeated clears and an
        // extra nudge.
        if (prev == act.state && !act.clearToken) return // aynı durum
        Log.i(TAG, "401 $code: $prev → ${act.state}")
        if (act.clearOutbox) Outbox.clear()
        if (act.clearToken) {
            OrgPrefs.clearToken(act.reason); resetConfig(context.applicationContext)
        } else {
            if (act.state == OrgState.UNASSIGNED) {
                // Falling back to UNASSIGNED drops the resident's etag, info and configuration but
                // keeps the organization name.
                OrgPrefs.setEtag(null); OrgPrefs.setInfo(OrgInfo(OrgPrefs.info.value.orgName))
                resetConfig(context.applicationContext)
            }
            OrgPrefs.setState(act.state)
        }
        // The nudge makes the loop run again right away and pick its wait for the new state.
        nudge()
    }

    /** Askıya alınmış durumdan etkin duruma döner. */
    fun onRecovered(context: Context) {
        // Recovery applies only to SUSPENDED; any other state is left unchanged.
        if (OrgPrefs.state.value == OrgState.SUSPENDED) {
            OrgPrefs.setState(OrgState.ACTIVE); nudge()
        }
    }

    /* ── Mod seçimi ───────────────────────────────────────── */

    /** Kurum moduna geçer; token yoksa eşlenmemiş durumdan başlar. */
    fun chooseOrg(context: Context) {
        OrgPrefs.setMode(AppMode.ORG)
        // With a stored token, the previous org state is kept.
        if (OrgPrefs.token() == null) OrgPrefs.setState(OrgState.NOT_PAIRED)
        applyOrgDisplay(
            context.applicationContext,
            WearPrefs.display.value.locale // mevcut dili koru
        )
        start(context)
    }

    fun leaveOrg(context: Context) {
        val app = context.applicationContext
        // The loop is cancelled first so that no new tick starts while the org data is being
        // cleared.
        loop?.cancel(); loop = null
        Outbox.clear() // henüz iletilmemiş kayıtlar gönderilmesin
        OrgPrefs.clearToken(UnpairReason.NONE) // token + bayat ORG durumu
        resetConfig(app)
        OrgPrefs.setMode(AppMode.PERSONAL)
        // Once the mode is PERSONAL, the personal configuration is pulled and any queued uploads
        // are flushed.
        AppScope.launch {
            ConfigSync.pullAll(app) // kişisel yapılandırmayı yeniden çek
            Uplink.flush(app)
        }
    }
}
