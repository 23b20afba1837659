package com.velvanix.wear.data

import android.content.Context
import com.velvanix.shared.WearPaths
import com.velvanix.shared.nabizJson
import com.velvanix.wear.link.MessageQueue
import java.io.File
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer

/**
 * Telefona henüz gönderilmemiş mesajlar (HR batch'leri + event'ler). Uygulamanın dosya dizinindeki
 * JSON dosyasına atomik (tmp+rename) yazılır. Tavan aşılınca önce en eski HR batch'leri düşer.
 * Tüm erişimler tek kilit altında.
 */
object Outbox : MessageQueue {
    private const val MAX_ITEMS = 2000
    private val lock = Any()
    private lateinit var file: File
    private val serializer = ListSerializer(PendingMessage.serializer())

    fun init(context: Context) {
        // Only the first call sets the path. Using applicationContext avoids keeping an Activity
        // alive.
        if (::file.isInitialized) return
        file = File(context.applicationContext.filesDir, "outbox.json")
    }

    /** Test yardımcısı: dosya yolunu enjekte eder (init gerektirmez). */
    internal fun initFile(f: File) { file = f }

    fun clear() = synchronized(lock) { writeLocked(emptyList()) }

    override fun add(path: String, json: String) {
        synchronized(lock) {
            val items = readLocked().toMutableList()
            items += PendingMessage(UUID.randomUUID().toString(), path, json, System.currentTimeMillis())
            // tavana ulaşınca önce en eski /hr-batch'i düş; yoksa /event olmayan ilk mesajı, o da yoksa en eskiyi
            while (items.size > MAX_ITEMS) {
                val hr = items.indexOfFirst { it.path == WearPaths.HR_BATCH }
                // With no /hr-batch, this drops the first non-/event item. If every item is
                // /event, maxOf falls back to index 0, the oldest, since items are appended in
                // time order.
                items.removeAt(if (hr >= 0) hr else maxOf(items.indexOfFirst { it.path != WearPaths.EVENT }, 0))
            }
            writeLocked(items)
        }
    }

    /** Gönderim sırasına dizilmiş anlık görünüm: önce /event'ler, her grupta eskiden yeniye. */
    override fun snapshot(): List<PendingMessage> =
        synchronized(lock) { readLocked().sortedWith(compareBy({ if (it.path == WearPaths.EVENT) 0 else 1 }, { it.createdAt })) }

    override fun remove(ids: Set<String>) {
        // An empty set returns before taking the lock, skipping a pointless read and rewrite.
        if (ids.isEmpty()) return
        synchronized(lock) { writeLocked(readLocked().filter { it.id !in ids }) }
    }

    fun size(): Int = synchronized(lock) { readLocked().size }

    private fun readLocked(): List<PendingMessage> {
        if (!file.exists()) return emptyList()
        // An unreadable or corrupt file reads as empty, so the next write replaces it and its
        // messages are lost.
        return try { nabizJson.decodeFromString(serializer, file.readText()) } catch (e: Exception) { emptyList() }
    }

    private fun writeLocked(items: List<PendingMessage>) {
        try {
            val dir = file.parentFile
            val tmp = File(dir, file.name + ".tmp")
            tmp.writeText(nabizJson.encodeToString(serializer, items))
            if (!tmp.renameTo(file)) file.writeText(tmp.readText()) // rename başarısızsa doğrudan yaz
        } catch (_: Exception) {
            // best-effort: yazma hatası yutulur
        }
    }
}
