package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.UserDto

internal class UserSearchHandler(
    private val usersQuery: MutableState<String>,
    private val scope: CoroutineScope,
    private val usersState: MutableState<Load>,
    private val usersError: MutableState<String?>,
    private val repo: LeafRepo,
    private val usersList: MutableState<List<UserDto>>,
    private val usersTotal: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(q: String) {
        // The query is stored at once, before the load starts; earlier searches keep running, not
        // cancelled here, and loadUsers drops their results once a later load has started.
        usersQuery.value = q
        scope.launch { loadUsers(usersState, usersError, repo, usersList, usersTotal, q) }
    }
}
