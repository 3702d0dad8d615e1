/*
 * Serializable request holding model, group and ChatMessage list; every field defaults to empty,
 * and stream defaults to false.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatRequest(
    val model: String = "",
    val group: String = "",
    val messages: List<ChatMessage> = emptyList(),
    val stream: Boolean = false,
)
