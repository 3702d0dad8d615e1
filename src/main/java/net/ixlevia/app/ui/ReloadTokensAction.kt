/*
 * Function object that relaunches the token load in the given scope. Its body matches
 * LoadTokensAction, so both drive the same loadTokens call.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TokenDto

/** 重新加载令牌动作：在给定作用域中重新启动令牌加载。 */
class ReloadTokensAction(
    private val scope: CoroutineScope,
    private val tokensState: MutableState<Load>,
    private val tokensError: MutableState<String>,
    private val repo: LeafRepo,
    private val tokens: MutableState<List<TokenDto>>,
) : () -> Unit {
    override fun invoke() {
        // A reload issued during a running load starts a second coroutine, and both write the same
        // holders.
        scope.launch { loadTokens(tokensState, tokensError, repo, tokens) }
    }
}
