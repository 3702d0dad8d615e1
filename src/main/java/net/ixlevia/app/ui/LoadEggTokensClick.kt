/*
 * Wraps loadEggTokens as a no-argument callback; each invocation launches it in the supplied
 * scope, which then updates the loading flag, token list and error state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.TokenDto

internal class LoadEggTokensClick(
    private val scope: CoroutineScope, private val loadingState: MutableState<Boolean>,
    private val repo: LeafRepo, private val tokenListState: MutableState<List<TokenDto>>,
    private val tokenErrorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Returns at once, so the states change only later as the coroutine runs.
        scope.launch { loadEggTokens(loadingState, repo, tokenListState, tokenErrorState) }
    }
}
