/*
 * A no-argument callable that clears the login error and empties the turnstile token before
 * setting showLogin to true.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ResetLoginAction(
    private val loginError: MutableState<String?>,
    private val turnstileToken: MutableState<String>,
    private val showLogin: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        loginError.value = null
        turnstileToken.value = ""
        showLogin.value = true
    }
}
