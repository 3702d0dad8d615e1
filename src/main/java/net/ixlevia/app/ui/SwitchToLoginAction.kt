package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** Callback that hides the register form and shows the login form. */
internal class SwitchToLoginAction(
    private val showRegister: MutableState<Boolean>,
    private val registerError: MutableState<String?>,
    private val registerCodeSent: MutableState<Boolean>,
    private val showLogin: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Resets the error and code-sent flag so the register form reopens clean; the captcha token is
     * kept.
     */
    override fun invoke() {
        showRegister.value = false
        registerError.value = null
        registerCodeSent.value = false
        showLogin.value = true
    }
}
