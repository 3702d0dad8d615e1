package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

internal class LoadConsoleAction(
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val api: ApiClient,
    private val session: SessionStore,
    private val repo: LeafRepo
) : suspend (CoroutineScope) -> Unit {
    /**
     * Used as a suspend block given the scope. It returns only after loadConsole returns,
     * because the call is made directly.
     */
    override suspend fun invoke(scope: CoroutineScope) = loadConsole(console, user, api, session, repo)
}
