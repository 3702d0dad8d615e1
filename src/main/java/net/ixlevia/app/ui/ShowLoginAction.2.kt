package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/**
 * Callback that always sets showLogin to true through setShowLogin.
 */
private class ShowLoginAction(
    private val showLogin: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowLogin(showLogin, true)
    }
}
