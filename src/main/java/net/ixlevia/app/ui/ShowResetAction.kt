/*
 * Function object that swaps the login panel for the password-reset panel.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** 显示重置密码动作：隐藏登录并清空重置状态。 */
class ShowResetAction(
    private val showLogin: MutableState<Boolean>,
    private val showReset: MutableState<Boolean>,
    private val resetError: MutableState<String?>,
    private val resetMailSent: MutableState<Boolean>,
    private val resetCountdown: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        showLogin.value = false
        showReset.value = true
        // Clearing the error, the sent flag and the countdown to 0 lets each opening start without
        // a stale message or timer.
        resetError.value = null; resetMailSent.value = false; resetCountdown.value = 0
    }
}
