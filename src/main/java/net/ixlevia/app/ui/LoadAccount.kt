package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AccountUi

/**
 * user is fixed at construction and is only the fallback when the profile cannot be fetched.
 */
class LoadAccount(
    private val scope: CoroutineScope,
    private val account: MutableState<AccountUi>,
    private val user: UserDto?,
    private val session: SessionStore,
    private val repo: LeafRepo,
) : Function0<Unit> {
    override operator fun invoke() {
        // Each call launches a new load without cancelling earlier ones.
        scope.launch { loadAccount(account, user, session, repo) }
    }
}
