/*
 * A callback object that sets the login-visible flag to true when invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ShowLoginAction(
    private val showLoginState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeShowLogin(showLoginState, true)
    }
}
