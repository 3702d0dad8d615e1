/*
 * Fetches model names for the chat page; on success an existing choice is kept and a blank one
 * becomes the first model, or stays empty for an empty list. On failure only the error text is
 * set.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.LeafRepo

/** 对话页可选的模型（与令牌编辑器同一来源）；还没选过时默认第一个。 */
internal suspend fun loadChatModels(
    chatModels: MutableState<List<String>>,
    chatModel: MutableState<String>,
    chatError: MutableState<String?>,
    repo: LeafRepo,
) {
    runCatching { repo.models() }
        .onSuccess { chatModels.value = it; if (chatModel.value.isBlank()) chatModel.value = it.firstOrNull().orEmpty() }
        .onFailure { chatError.value = it.message ?: "读取模型列表失败" }
}
