/*
 * Chat completion reply: choices each wrap one message, and absent keys decode to empty defaults.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/** 对话补全的返回：取 choices[0].message.content。 */
@Serializable
data class ChatResponse(
    val choices: List<ChatChoice> = emptyList(),
)

@Serializable
data class ChatChoice(
    val message: ChatMessage = ChatMessage(),
)
