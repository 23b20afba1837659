/*
 * Holds org-mode state in a private SharedPreferences file and mirrors it into StateFlows for
 * observers. init must run before any other member that touches the prefs, because sp is lateinit;
 * it reloads stored values and demotes a paired state that has no decryptable token. Each setter
 * writes prefs with apply() and then updates its flow. savePairing stores the encrypted token,
 * device id and info and marks the watch ACTIVE, and clearToken reverses this. The online flag
 * lives only in memory; only the last success time is persisted.
 */
package com.velvanix.wear.org

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Org state persisted in SharedPreferences and mirrored into StateFlows.
 */
object OrgPrefs {
    private const val FILE = "velvanix_org"
    private const val K_API = "api_base"
    /**
     * Holds the token only in SecureStore-encrypted form; the plaintext is kept in tokenCache.
     */
    private const val K_TOKEN = "device_token_enc"
    private const val K_DEVICE_ID = "device_id"
    private const val K_ORG = "org_name"
    private const val K_RES_ID = "resident_id"
    private const val K_RES_NAME = "resident_name"
    private const val K_ROOM = "room"
    private const val K_FLOOR = "floor"
    private const val K_TZ = "time_zone"
    private const val K_LOCALE = "locale"
    private const val K_ETAG = "config_etag"
    private const val K_STATE = "state"
    private const val K_REASON = "unpair_reason"
    private const val K_LAST_OK = "last_ok_at"
    private const val K_MODE = "mode"

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    /**
     * Volatile so a token set or cleared on one thread is seen on others.
     */
    @Volatile private var tokenCache: String? = null

    // Defaults until init() reloads from prefs; UNSET = mode not chosen yet.
    private val _mode = MutableStateFlow(AppMode.UNSET)
    val mode: StateFlow<AppMode> = _mode

    private val _state = MutableStateFlow(OrgState.NOT_PAIRED)
    val state: StateFlow<OrgState> = _state

    private val _reason = MutableStateFlow(UnpairReason.NONE)
    val unpairReason: StateFlow<UnpairReason> = _reason

    private val _info = MutableStateFlow(OrgInfo())
    val info: StateFlow<OrgInfo> = _info

    /**
     * Starts true and is never persisted.
     */
    private val _online = MutableStateFlow(true)
    val online: StateFlow<Boolean> = _online

    /**
     * 0L means no success has been recorded.
     */
    private val _lastOkAt = MutableStateFlow(0L)
    val lastOkAt: StateFlow<Long> = _lastOkAt

    fun init(context: Context) {
        // Repeat calls return here, so a later context is ignored.
        if (::sp.isInitialized) return
        sp = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // A missing key becomes valueOf(""), which throws, so runCatching maps it to the default.
        _mode.value = runCatching { AppMode.valueOf(sp.getString(K_MODE, null) ?: "") }.getOrDefault(AppMode.UNSET)
        // missing or unknown persisted values fall back to the defaults
        _state.value = runCatching { OrgState.valueOf(sp.getString(K_STATE, null) ?: "") }.getOrDefault(OrgState.NOT_PAIRED)
        _reason.value = runCatching { UnpairReason.valueOf(sp.getString(K_REASON, null) ?: "") }.getOrDefault(UnpairReason.NONE)
        _lastOkAt.value = sp.getLong(K_LAST_OK, 0L)
        _info.value = OrgInfo(
            orgName = sp.getString(K_ORG, null),
            residentId = sp.getString(K_RES_ID, null),
            residentName = sp.getString(K_RES_NAME, null),
            room = sp.getString(K_ROOM, null),
            floor = sp.getString(K_FLOOR, null),
            timeZone = sp.getString(K_TZ, null),
            locale = sp.getString(K_LOCALE, null)
        )
        // a paired state without a readable token is unusable
        if (_state.value != OrgState.NOT_PAIRED && token() == null) {
            // Persists NOT_PAIRED, so the demotion survives a restart; info and reason are left as
            // loaded.
            setState(OrgState.NOT_PAIRED)
        }
    }

    /**
     * Reads the current value once and does not follow later changes.
     */
    val isOrg: Boolean get() = _mode.value == AppMode.ORG

    /** Persists the app mode. */
    fun setMode(m: AppMode) {
        // apply() commits to disk asynchronously, so the flow can update before the write lands.
        sp.edit().putString(K_MODE, m.name).apply()
        _mode.value = m
    }

    /** Effective base URL — typed override if set, else the org default */
    fun apiBase(): String = sp.getString(K_API, null)?.takeIf { it.isNotBlank() }
        ?: normalizeBaseUrl("https://api.org-service.example/")

    /**
     * True only when a non-blank override is stored.
     */
    val isApiOverridden: Boolean get() = !sp.getString(K_API, null).isNullOrBlank()

    fun setApiBase(url: String?) {
        val norm = if (url != null && isValidBaseUrl(url)) normalizeBaseUrl(url) else null
        sp.edit().putString(K_API, norm).apply()
    }

    fun token(): String? {
        tokenCache?.let { return it }
        // A null result is cached as well, but the check above passes only non-null values, so a
        // failed read is retried on the next call.
        val dec = SecureStore.decrypt(sp.getString(K_TOKEN, null))
        tokenCache = dec
        return dec
    }

    fun savePairing(resp: PairResponse) {
        // If encryption fails, this throws before anything is written, so the previous pairing
        // stays intact.
        val enc = SecureStore.encrypt(resp.deviceToken) ?: error("keystore")
        tokenCache = resp.deviceToken
        sp.edit()
            .putString(K_TOKEN, enc)
            .putString(K_DEVICE_ID, resp.deviceId)
            .remove(K_ETAG)
            .apply()
        setInfo(
            OrgInfo(
                orgName = resp.org.name,
                residentId = resp.resident.id,
                residentName = resp.resident.displayName,
                room = resp.resident.room,
                floor = resp.resident.floor,
                timeZone = resp.timeZone,
                locale = resp.locale
            )
        )
        setReason(UnpairReason.NONE)
        // The reason is reset first, so observers of ACTIVE already see NONE.
        setState(OrgState.ACTIVE)
    }

    /** Clears token, device id, etag and org info and marks the watch unpaired */
    fun clearToken(reason: UnpairReason) {
        // Clearing the cache first stops token() from returning the old token.
        tokenCache = null
        sp.edit().remove(K_TOKEN).remove(K_DEVICE_ID).remove(K_ETAG).apply()
        setInfo(OrgInfo())
        setReason(reason)
        setState(OrgState.NOT_PAIRED)
    }

    fun deviceId(): String? = sp.getString(K_DEVICE_ID, null)

    fun setState(s: OrgState) {
        sp.edit().putString(K_STATE, s.name).apply()
        _state.value = s
    }

    fun setReason(r: UnpairReason) {
        sp.edit().putString(K_REASON, r.name).apply()
        _reason.value = r
    }

    fun setInfo(i: OrgInfo) {
        // putString with null removes the key, so init reads those fields back as null.
        sp.edit()
            .putString(K_ORG, i.orgName)
            .putString(K_RES_ID, i.residentId)
            .putString(K_RES_NAME, i.residentName)
            .putString(K_ROOM, i.room)
            .putString(K_FLOOR, i.floor)
            .putString(K_TZ, i.timeZone)
            .putString(K_LOCALE, i.locale)
            .apply()
        _info.value = i
    }

    fun etag(): String? = sp.getString(K_ETAG, null)

    fun setEtag(e: String?) {
        // Passing null removes the stored ETag.
        sp.edit().putString(K_ETAG, e).apply()
    }

    fun setOnline(ok: Boolean) {
        _online.value = ok
        // false leaves lastOkAt untouched, so it keeps the time of the last success.
        if (ok) {
            val now = System.currentTimeMillis()
            _lastOkAt.value = now
            sp.edit().putLong(K_LAST_OK, now).apply()
        }
    }

}
