/*
 * Asks the repository to revoke other sessions inside a launched coroutine. On success it reloads
 * the account state before showing how many sessions were removed. On failure it shows the
 * exception message, or a fallback text.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AccountUi

/** "Log out everywhere else": revoke all other sessions, then reload the account. */
internal class RevokeOtherSessionsAction(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val account: MutableState<AccountUi>,
    private val user: UserDto?,
    private val session: SessionStore,
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            // runCatching routes any thrown exception to onFailure instead of letting it escape
            // the launched coroutine.
            runCatching { repo.revokeOtherSessions() }
                .onSuccess { removed ->
                    loadAccount(account, user, session, repo)
                    snackbar.showSnackbar("已退出 $removed 个其他会话")
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "操作失败") }
        }
    }
}
