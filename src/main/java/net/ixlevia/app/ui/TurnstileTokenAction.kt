package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** Captcha token callback: stores the token in [registerToken] and clears [registerError]. */
internal class TurnstileTokenAction(
    private val registerToken: MutableState<String>,
    private val registerError: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(token: String) {
        registerToken.value = token
        // A fresh token also removes the "complete the check first" error set by submit.
        registerError.value = null
    }
}
