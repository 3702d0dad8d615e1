/*
 * Serializable chat turn: a missing field decodes to role "user" or empty content.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val role: String = "user",
    val content: String = "",
)
