/*
 * Closes the password-reset view and returns to login: invoke passes each of four state holders to
 * its setter, clearing the reset flag, error and sent flag before setShowLogin receives true.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class BackToLoginFromReset(
    private val showReset: MutableState<Boolean>,
    private val resetError: MutableState<String?>,
    private val resetMailSent: MutableState<Boolean>,
    private val showLogin: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
            setShowReset(showReset, false)
            setResetError(resetError, null)
            setResetMailSent(resetMailSent, false)
            setShowLogin(showLogin, true)
        }
}
