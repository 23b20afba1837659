package com.velvanix.wear.link

import android.content.Context
import com.velvanix.wear.AppScope
import com.velvanix.wear.data.Outbox
import com.velvanix.wear.org.ApiCarrier
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgState
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The single app-level uplink singleton. The transport is chosen by [OrgPrefs]:
 *
 *  • org  (OrgPrefs.isOrg)  → [ApiCarrier]
 *  • free (!OrgPrefs.isOrg) → [PhoneCarrier]
 *
 * [MessageQueue] is [Outbox].
 */
object Uplink {

    /**
     * Guards flush only; sendOrQueue never takes this lock.
     */
    private val flushMutex = Mutex()

    /** The carrier for the current org-mode — Api for org, Phone for free. */
    fun carrier(context: Context): Carrier =
        if (OrgPrefs.isOrg) ApiCarrier(context.applicationContext)
        else PhoneCarrier(context.applicationContext)

    /** Send now, or queue in the outbox via [OutboxFlusher]. */
    suspend fun sendOrQueue(context: Context, path: String, json: String): Boolean =
        OutboxFlusher.sendOrQueue(Outbox, carrier(context), path, json)

    /** Fire a live op from a non-suspend context. */
    fun send(context: Context, path: String, json: String) {
        // Only the application context goes into the coroutine, so it cannot hold an Activity or
        // Service beyond its lifetime.
        val app = context.applicationContext
        AppScope.launch { sendOrQueue(app, path, json) }
    }

    /** Drain the outbox. Single-flight guard: a second caller no-ops while one is in progress. */
    suspend fun flush(context: Context) {
        // tryLock does not suspend, so a flush that overlaps a running one returns at once without
        // draining; the running flush handles the outbox.
        if (!flushMutex.tryLock()) return
        // The carrier is chosen per flush, so an org-mode change applies from the next call.
        try { OutboxFlusher.flush(Outbox, carrier(context)) }
        finally { flushMutex.unlock() }
    }

    /** Non-suspend drain. */
    fun flushAsync(context: Context) {
        val app = context.applicationContext
        AppScope.launch { flush(app) }
    }

    /**
     * Reachability. Under org: state == ACTIVE && online. Under free: a phone node is found.
     */
    suspend fun isReachable(context: Context): Boolean = when {
        OrgPrefs.isOrg -> OrgPrefs.state.value == OrgState.ACTIVE && OrgPrefs.online.value
        else -> PhoneLink.findPhoneNodeId(context) != null
    }
}
