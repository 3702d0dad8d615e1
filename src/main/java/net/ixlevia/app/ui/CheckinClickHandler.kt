/*
 * Handles a tap on the check-in button: it requires a token when verification is on, then runs the
 * check-in on the given scope and reports the result in the snackbar. The token, widget key,
 * check-in data and console state are all MutableState holders, so the screen recomposes as the
 * coroutine updates them.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

/**
 * 签到回调。
 *
 * 需要人机校验但还没有 token 时只提示；否则 scope.launch { repo.doCheckin(token) }，
 * 成功后刷新 [loadCheckin] + [loadConsole]，失败用 [snackbar] 显示 message。
 * 无论成败都清空 token 并让校验组件重建。
 */
internal class CheckinClickHandler(
    private val turnstileRequired: Boolean,
    private val checkinToken: MutableState<String>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val repo: LeafRepo,
    private val money: (Double) -> String,
    private val checkinTurnstileKey: MutableState<Int>,
    private val checkinState: MutableState<Load>,
    private val checkinError: MutableState<String>,
    private val checkinData: MutableState<CheckinPayload?>,
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val api: ApiClient,
    private val session: SessionStore,
) : () -> Unit {
    override fun invoke() {
        // When verification is not required, a blank token passes this check and is sent to
        // doCheckin as it is.
        if (turnstileRequired && checkinToken.value.isBlank()) {
            scope.launch { snackbar.showSnackbar("先完成人机校验再签到") }
            return
        }
        scope.launch {
            runCatching { repo.doCheckin(checkinToken.value) }
                .onSuccess { amount ->
                    snackbar.showSnackbar("签到成功,获得 ${money(amount)}")
                    // showSnackbar suspends until the message is dismissed or times out, so the
                    // token reset and the reloads below run only after that.
                    checkinToken.value = ""
                    checkinTurnstileKey.value++
                    loadCheckin(checkinState, checkinError, repo, checkinData)
                    loadConsole(console, user, api, session, repo)
                }
                .onFailure { e ->
                    snackbar.showSnackbar(e.message ?: "签到失败")
                    // Failure also drops the token, so the next tap is blocked until verification
                    // passes again.
                    checkinToken.value = ""
                    checkinTurnstileKey.value++
                }
        }
    }
}
