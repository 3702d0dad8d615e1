package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** Captcha error callback: clears [registerToken] and shows the failure detail. */
internal class TurnstileErrorAction(
    private val registerToken: MutableState<String>,
    private val registerError: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(message: String) {
        // Dropping the token stops a failed check from being submitted; the error embeds the given
        // detail.
        registerToken.value = ""
        registerError.value = "人机校验未通过($message)"
    }
}
