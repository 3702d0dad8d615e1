/*
 * Wraps a user-list reload as a no-argument callback. Each call launches loadUsers in the given
 * scope, which writes into the shared state holders.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.UserDto

internal class LoadUsersHandler(
    private val scope: CoroutineScope,
    private val usersQuery: MutableState<String>,
    private val usersState: MutableState<Load>,
    private val usersError: MutableState<String?>,
    private val repo: LeafRepo,
    private val usersList: MutableState<List<UserDto>>,
    private val usersTotal: MutableState<Int>,
) : () -> Unit {
    /**
     * usersQuery is read when the call happens, so each reload uses the current query. The
     * function returns before loading finishes.
     */
    override fun invoke() { scope.launch { loadUsers(usersState, usersError, repo, usersList, usersTotal, usersQuery.value) } }
}
