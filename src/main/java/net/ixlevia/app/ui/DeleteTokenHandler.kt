/*
 * Deletes a token in a coroutine on the given scope. It then reloads the token list and the
 * console state through loadTokens and loadConsole, and reports the outcome in a snackbar.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

internal class DeleteTokenHandler(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val tokensState: MutableState<Load>,
    private val tokensError: MutableState<String>,
    private val tokens: MutableState<List<TokenDto>>,
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val api: ApiClient,
    private val session: SessionStore,
) : (TokenDto) -> Unit {
    override fun invoke(token: TokenDto) {
        // Launching lets the caller return at once. The steps inside run in order, so a failed
        // delete skips both reloads.
        scope.launch {
            runCatching {
                repo.deleteToken(token.id)
                loadTokens(tokensState, tokensError, repo, tokens)
                loadConsole(console, user, api, session, repo)
                // This runs only when every earlier step succeeds. Any exception instead shows its
                // own message, or a fallback text when it has none.
                snackbar.showSnackbar("已删除「${token.name}」")
            }.onFailure { snackbar.showSnackbar(it.message ?: "删除失败") }
        }
    }
}
