/*
 * A reusable no-argument callback that starts a console reload on the given coroutine scope,
 * passing its captured console state, user, API client, session and repository to loadConsole.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

internal class ConsoleRefreshAction(
    private val scope: CoroutineScope,
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val api: ApiClient,
    private val session: SessionStore,
    private val repo: LeafRepo,
) : () -> Unit {
    /**
     * Returns at once, and the load runs in the background.
     */
    override fun invoke() {
        scope.launch { loadConsole(console, user, api, session, repo) }
    }
}
