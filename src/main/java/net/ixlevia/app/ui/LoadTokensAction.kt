/*
 * Function object that starts a token load in the supplied coroutine scope. It passes the shared
 * load state, error text, repository and token list straight to loadTokens.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TokenDto

/** 加载令牌动作：在给定作用域中启动令牌加载。 */
class LoadTokensAction(
    private val scope: CoroutineScope,
    private val tokensState: MutableState<Load>,
    private val tokensError: MutableState<String>,
    private val repo: LeafRepo,
    private val tokens: MutableState<List<TokenDto>>,
) : () -> Unit {
    override fun invoke() {
        // Each call launches a new coroutine and cancels nothing, so repeated calls can run
        // overlapping loads against the same state holders.
        scope.launch { loadTokens(tokensState, tokensError, repo, tokens) }
    }
}
