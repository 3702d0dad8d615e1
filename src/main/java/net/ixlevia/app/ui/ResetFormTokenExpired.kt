/*
 * Handles an expired token by passing an empty string to setTurnstileToken, which replaces the
 * stored token.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ResetFormTokenExpired(
    private val turnstileToken: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
            setTurnstileToken(turnstileToken, "")
        }
}
