/*
 * Pays for a chosen plan from the account balance: each call launches a coroutine that posts the
 * plan id, parses the JSON reply and checks its success flag. A success shows a snackbar and
 * reloads the console through loadConsole, while any failure ends in one error snackbar.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.ApiException
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SubscriptionPlan
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

internal class BalancePlanHandler(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val snackbar: SnackbarHostState,
    private val console: MutableState<ConsoleUi>,
    private val user: UserDto?,
    private val session: SessionStore,
    private val repo: LeafRepo,
) : (SubscriptionPlan) -> Unit {
    override fun invoke(plan: SubscriptionPlan) {
        scope.launch {
            runCatching {
                // Anything thrown by the request or by the parse below skips the remaining steps
                // and goes straight to onFailure.
                val text = api.post("/api/subscription/balance/pay", """{"plan_id":${plan.id}}""")
                val body = api.json.parseToJsonElement(text).jsonObject
                // A missing or non-primitive "success" field counts as not "true": a refusal goes to
                // onFailure with the server's message.
                val success = runCatching { body["success"]?.jsonPrimitive?.content }.getOrNull() == "true"
                // The -1 code and the fallback text cover a refusal that carries no readable
                // message, and this message is what onFailure shows.
                if (!success) throw ApiException(-1, runCatching { body["message"]?.jsonPrimitive?.content }.getOrNull() ?: "订阅失败")
            }.onSuccess {
                snackbar.showSnackbar("已用余额订阅「${plan.title}」")
                // This runs only after the snackbar is dismissed or times out, because
                // showSnackbar suspends until then.
                loadConsole(console, user, api, session, repo)
            }.onFailure { snackbar.showSnackbar(it.message ?: "订阅失败") }
        }
    }
}
