/*
 * Flips a token's status: invoking launches a coroutine that writes the new status through the
 * repo, reloads the token list into the shared load, error and list states, then announces the
 * result.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TokenDto

/** Switches a token's status between 1 and 2, reloads [tokens] and shows a snackbar. */
internal class ToggleTokenAction(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val tokensState: MutableState<Load>,
    private val tokensError: MutableState<String>,
    private val tokens: MutableState<List<TokenDto>>,
) : (TokenDto) -> Unit {
    override fun invoke(token: TokenDto) {
        scope.launch { toggleToken(token) }
    }

    private suspend fun toggleToken(token: TokenDto) {
        // Only status 1 maps to 2, so a token with status 2 or any other value becomes 1.
        val newStatus = if (token.status == 1) 2 else 1
        try {
            repo.setTokenStatus(token.id, newStatus)
        } catch (e: Throwable) {
            snackbar.showSnackbar(e.message ?: "操作失败")
            // Returning skips the reload and the success snackbar after a failed write.
            return
        }
        loadTokens(tokensState, tokensError, repo, tokens)
        val msg = if (newStatus == 1) "已启用「${token.name}」" else "已停用「${token.name}」"
        snackbar.showSnackbar(msg)
    }
}
