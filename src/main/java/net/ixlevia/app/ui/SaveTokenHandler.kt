/*
 * Saves a TokenDraft in a coroutine on the given scope, either creating tokens or updating one
 * through LeafRepo. The draft becomes a single TokenPayload, and the busy flag stays raised while
 * the repo calls run. On success the token list and console state are reloaded before the route
 * moves to the tokens screen. Any thrown error is shown in the snackbar instead.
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
import net.ixlevia.app.data.TokenPayload
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi
import net.ixlevia.app.ui.screens.TokenDraft

/** Token save handler: create (loops for count) or update. */
internal class SaveTokenHandler(
    private val scope: CoroutineScope,
    private val tokenSaving: MutableState<Boolean>,
    private val session: SessionStore,
    private val snackbar: SnackbarHostState,
    private val repo: LeafRepo,
    private val tokensState: MutableState<Load>,
    private val tokensError: MutableState<String>,
    private val tokens: MutableState<List<TokenDto>>,
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val api: ApiClient,
    private val route: MutableState<Route>,
) : (TokenDraft) -> Unit {
    override fun invoke(draft: TokenDraft) {
        scope.launch {
            tokenSaving.value = true
            try {
                val quotaPerUnit = session.quotaPerUnit
                // Unlimited drafts send 0. Otherwise the quota is amount times quotaPerUnit,
                // truncated: "2.5" at 500000 gives 1250000, and unparsable text gives 0.
                val quotaRaw: Long = if (draft.unlimited) 0L
                else ((draft.amount.toDoubleOrNull() ?: 0.0) * quotaPerUnit).toLong()
                val base = TokenPayload(
                    id = draft.id, name = draft.name, remainQuota = quotaRaw,
                    unlimitedQuota = draft.unlimited,
                    expiredTime = draft.expiredTime,
                    group = draft.group,
                    modelLimitsEnabled = draft.modelLimitsEnabled,
                    modelLimits = draft.modelLimits.joinToString(","),
                    allowIps = draft.allowIps,
                    crossGroupRetry = draft.group == "auto" && draft.crossGroupRetry,
                )
                // An id of 0 marks a new token, which is created count times; any other id updates
                // the existing token.
                if (draft.id == 0) {
                    val n = draft.count.coerceIn(1, 20)
                    for (i in 0 until n) {
                        // The count is clamped to 1..20. A draft named "key" with count 3 creates
                        // "key", "key-2" and "key-3".
                        val p = base.copy(name = if (i == 0) draft.name else "${draft.name}-${i + 1}")
                        repo.createToken(p)
                    }
                    snackbar.showSnackbar("已创建 $n 把令牌")
                } else {
                    repo.updateToken(base)
                    snackbar.showSnackbar("已保存「${draft.name}」")
                }
                // These reloads run only after a successful save; a failure skips them and keeps
                // the current route.
                loadTokens(tokensState, tokensError, repo, tokens); loadConsole(console, user, api, session, repo); route.value = Route.Tokens
            } catch (e: Throwable) { snackbar.showSnackbar(e.message ?: "保存失败") }
            tokenSaving.value = false
        }
    }
}
