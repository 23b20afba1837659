/*
 * Holds pending path and JSON messages, lists them, and removes them by id.
 */
package com.velvanix.wear.link

import com.velvanix.wear.data.PendingMessage

interface MessageQueue {
    fun add(path: String, json: String)
    fun snapshot(): List<PendingMessage>
    fun remove(ids: Set<String>)
}
