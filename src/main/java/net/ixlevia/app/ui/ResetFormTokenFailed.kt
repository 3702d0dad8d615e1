/*
 * On a token failure, this clears the stored token and sets a reset error whose text embeds the
 * failure message it receives.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ResetFormTokenFailed(
    private val turnstileToken: MutableState<String>,
    private val resetError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(message: String) {
            setTurnstileToken(turnstileToken, "")
            setResetError(resetError, "人机校验未通过($message)")
        }
}
