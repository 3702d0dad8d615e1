/*
 * Redeems a code as a (String) -> Unit callback: each call launches a coroutine in the given scope
 * and calls the repository's redeem. On success it reloads both top-up and console state. On
 * failure it shows the exception message, or a fixed fallback text when that message is null.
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
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.data.TopUpRecord
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

internal class RedeemCodeHandler(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val topupState: MutableState<Load>,
    private val topupError: MutableState<String?>,
    private val topupInfo: MutableState<TopUpOptions?>,
    private val topupRecords: MutableState<List<TopUpRecord>>,
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val api: ApiClient,
    private val session: SessionStore
) : (String) -> Unit {
    override fun invoke(code: String) {
        scope.launch {
            runCatching { repo.redeem(code) }
                .onSuccess {
                    // showSnackbar suspends until the snackbar is dismissed, so the reloads below
                    // start only after that.
                    snackbar.showSnackbar("兑换成功")
                    loadTopUp(topupState, topupError, topupInfo, repo, topupRecords)
                    loadConsole(console, user, api, session, repo)
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "兑换失败") }
        }
    }
}
