/*
 * Implements a (String) -> Unit callback that changes the billing preference. Each call launches a
 * coroutine in the supplied scope, asks the repo to set the preference, then refreshes the account
 * state and reports the result in a snackbar.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AccountUi

/** 计费偏好切换动作:调 setBillingPreference 后 loadAccount 刷新 */
internal class BillingPrefAction(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val account: MutableState<AccountUi>,
    private val user: UserDto?,
    private val session: SessionStore,
) : (String) -> Unit {
    override fun invoke(pref: String) {
        scope.launch {
            // runCatching turns any thrown exception into a failure, so the account reloads only
            // after the preference call returns normally; on failure the exception message is
            // shown, or a fallback text when it is null.
            runCatching { repo.setBillingPreference(pref) }
                .onSuccess { loadAccount(account, user, session, repo); snackbar.showSnackbar("计费偏好已切到$pref") }
                .onFailure { snackbar.showSnackbar(it.message ?: "切换失败") }
        }
    }
}
