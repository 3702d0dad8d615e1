/*
 * Revokes one chosen session by its sid inside a launched coroutine. On success it reloads the
 * account state, then confirms with a snackbar. On failure it shows the exception message, or a
 * fallback text.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.LoginSessionDto
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AccountUi

/** Per-device kick: revoke the target session, then reload the account. */
internal class RevokeSessionAction(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val account: MutableState<AccountUi>,
    private val user: UserDto?,
    private val session: SessionStore,
) : (LoginSessionDto) -> Unit {
    override operator fun invoke(target: LoginSessionDto) {
        scope.launch {
            runCatching { repo.revokeSession(target.sid) }
                .onSuccess {
                    // Reloading runs before showSnackbar, which suspends until the snackbar is
                    // dismissed, so the refreshed account state is not held back behind it.
                    loadAccount(account, user, session, repo)
                    snackbar.showSnackbar("已下线那台设备")
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "下线失败") }
        }
    }
}
