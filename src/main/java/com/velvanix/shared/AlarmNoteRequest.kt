/*
 * Serializable body that carries only the text of a new alarm note.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class AlarmNoteRequest(val text: String)
