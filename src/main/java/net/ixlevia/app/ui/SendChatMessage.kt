/*
 * Sends a chat turn from a coroutine on the given scope: clears the prior error, appends the user
 * message to the shared list, and sends that entire list as non-streaming history with the
 * currently selected model. A reply whose first choice has blank or missing content becomes an
 * error rather than an assistant message; failures store the exception message or a fallback.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.ixlevia.app.data.ChatMessage
import net.ixlevia.app.data.ChatRequest
import net.ixlevia.app.data.LeafRepo

internal class SendChatMessage(
    private val scope: CoroutineScope,
    private val chatError: MutableState<String?>,
    private val chatMessages: MutableState<List<ChatMessage>>,
    private val chatSending: MutableState<Boolean>,
    private val repo: LeafRepo,
    private val chatModel: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        scope.launch {
            chatError.value = null
            val userMessage = ChatMessage(role = "user", content = text)
            // Sent history includes the new message: two earlier messages give three sent.
            val history = chatMessages.value + userMessage
            chatMessages.value = history
            chatSending.value = true
            runCatching {
                repo.chat(
                    ChatRequest(
                        model = chatModel.value,
                        group = "default",
                        messages = history,
                        stream = false,
                    ),
                )
            }.onSuccess { response ->
                val assistant = response.choices.firstOrNull()?.message?.content.orEmpty()
                if (assistant.isBlank()) {
                    chatError.value = "模型没有返回内容"
                } else {
                    // Appends to the list as it is now, not to history, keeping any changes made
                    // meanwhile.
                    chatMessages.value = chatMessages.value + ChatMessage(role = "assistant", content = assistant)
                }
            }.onFailure { throwable ->
                chatError.value = throwable.message ?: "请求失败"
            }
            chatSending.value = false
        }
    }
}
