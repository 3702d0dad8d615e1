/*
 * Builds the login submit callback: for a username and password it marks the form busy, signs in
 * through the session with the current Turnstile token, then reports the access token and user,
 * hides the login form, loads the console and shows a snackbar. On any failure it maps the
 * message, clears the Turnstile token and bumps turnstileKey so verification runs again.
 */
package net.ixlevia.app.ui

import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

// 登录提交 lambda:失败时清空 Turnstile token 并刷新校验
internal fun loginSubmitHandler(
    scope: kotlinx.coroutines.CoroutineScope,
    loginBusy: androidx.compose.runtime.MutableState<Boolean>,
    loginError: androidx.compose.runtime.MutableState<String?>,
    session: SessionStore,
    onFinishedLogin: (String, Long, UserDto) -> Unit,
    api: ApiClient,
    snackbar: androidx.compose.material3.SnackbarHostState,
    turnstileToken: androidx.compose.runtime.MutableState<String>,
    showLogin: androidx.compose.runtime.MutableState<Boolean>,
    console: androidx.compose.runtime.MutableState<ConsoleUi>,
    user: UserDto?,
    repo: LeafRepo,
    turnstileKey: androidx.compose.runtime.MutableState<Int>,
): (String, String) -> Unit = { u, p ->
    loginBusy.value = true; loginError.value = null
    scope.launch {
        try {
            val token = session.signIn(u, p, turnstileToken.value)
            // Access token and expiry are read from api only after signIn returns; a null token is
            // passed as an empty string.
            onFinishedLogin(api.accessToken ?: "", api.accessExpiresAt, token)
            showLogin.value = false
            loadConsole(console, token, api, session, repo)
            snackbar.showSnackbar("已登录:${token.username}")
        } catch (e: Throwable) {
            // An exception without a message falls back to the generic login-failed text.
            val raw = e.message ?: "登录失败"
            loginError.value = when {
                // Turnstile is checked first, so a message naming both Turnstile and the
                // credentials gets the expired text.
                raw.contains("Turnstile", ignoreCase = true) -> "人机校验已过期,请稍候重试"
                raw.contains("用户名或密码", ignoreCase = true) -> "用户名或密码不对"
                else -> raw
            }
            turnstileToken.value = ""
            // Bumping the key makes the Turnstile widget's key block rebuild it, which fetches a
            // fresh token.
            turnstileKey.value += 1
        }
        // Runs after both the success and the catch paths, so the form leaves its busy state
        // either way.
        loginBusy.value = false
    }
}
