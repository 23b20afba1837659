package com.velvanix.wear.link

import com.velvanix.wear.org.Delivery

/** Send-or-keep and drain logic over any [Carrier] and [MessageQueue]. */
object OutboxFlusher {

    /** @return true only when the message went out now; otherwise it is queued (or dropped for good). */
    suspend fun sendOrQueue(queue: MessageQueue, carrier: Carrier, path: String, json: String): Boolean {
        val session = if (carrier.accepts(path)) carrier.open() else null
        if (session == null) {
            queue.add(path, json)
            return false
        }
        try {
            return when (session.deliver(path, json)) {
                Delivery.SENT -> true
                // The server refused it for good, so keeping it would only repeat the refusal.
                Delivery.DROP -> false
                Delivery.RETRY, Delivery.AUTH -> {
                    queue.add(path, json); false
                }
            }
        } finally {
            session.close()
        }
    }

    /** One pass in snapshot order; stops at the first RETRY/AUTH so the rest keep their order. */
    suspend fun flush(queue: MessageQueue, carrier: Carrier) {
        val session = carrier.open() ?: return
        val done = mutableSetOf<String>()
        try {
            for (m in queue.snapshot()) {
                if (!carrier.accepts(m.path)) continue
                when (session.deliver(m.path, m.json)) {
                    Delivery.SENT, Delivery.DROP -> done += m.id
                    Delivery.RETRY, Delivery.AUTH -> break
                }
            }
        } finally {
            // Even a cancelled pass removes what already went out, so nothing is sent twice. By id,
            // so messages queued during the pass stay. The session closes last: ApiCarrier's close
            // may clear the outbox on AUTH.
            try { queue.remove(done) } finally { session.close() }
        }
    }
}
