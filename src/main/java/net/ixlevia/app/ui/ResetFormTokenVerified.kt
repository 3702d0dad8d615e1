/*
 * On a verified token, this stores the new token and clears any earlier reset error by passing
 * null to setResetError.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ResetFormTokenVerified(
    private val turnstileToken: MutableState<String>,
    private val resetError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(token: String) {
            setTurnstileToken(turnstileToken, token)
            setResetError(resetError, null)
        }
}
