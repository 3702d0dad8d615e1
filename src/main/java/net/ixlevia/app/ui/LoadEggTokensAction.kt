package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.TokenDto

internal suspend fun loadEggTokens(
    loadingState: MutableState<Boolean>, repo: LeafRepo,
    tokenListState: MutableState<List<TokenDto>>, tokenErrorState: MutableState<String?>,
) {
    loadingState.value = true
    // Reads only page 1 with 50 tokens. On failure the previous list stays; a success clears the
    // earlier error.
    runCatching { repo.tokens(page = 1, size = 50).items }
        .onSuccess { list -> tokenListState.value = list; tokenErrorState.value = null }
        .onFailure { tokenErrorState.value = it.message ?: "读取令牌失败" }
    // Runs after both success and failure, because runCatching absorbs the error.
    loadingState.value = false
}
