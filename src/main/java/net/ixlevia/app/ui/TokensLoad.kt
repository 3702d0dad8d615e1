package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TokenDto

/** 读取我的令牌(第一页,100 把);失败时保留已有列表,只写错误。 */
internal suspend fun loadTokens(
    state: MutableState<Load>,
    error: MutableState<String>,
    repo: LeafRepo,
    tokens: MutableState<List<TokenDto>>,
) {
    state.value = Load.Loading
    error.value = ""
    runCatching { repo.tokens(1, 100).items }
        .onSuccess { tokens.value = it; state.value = Load.Ready }
        .onFailure { error.value = it.message ?: "读取失败"; state.value = Load.Failed(error.value) }
}

/** 令牌编辑器的分组(名字 → 说明)与可选模型;读不到就留空,编辑器有对应提示。 */
internal suspend fun loadTokenOptions(
    groups: MutableState<Map<String, String>>,
    models: MutableState<List<String>>,
    repo: LeafRepo,
) {
    runCatching { repo.groups().mapValues { it.value.desc } }.onSuccess { groups.value = it }
    runCatching { repo.models() }.onSuccess { models.value = it }
}
