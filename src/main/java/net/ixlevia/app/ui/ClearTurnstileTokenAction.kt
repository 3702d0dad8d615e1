package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** Captcha callback that clears [registerToken] so a fresh solve is needed. */
internal class ClearTurnstileTokenAction(private val registerToken: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // A blank token makes submit refuse when turnstileRequired is set.
        registerToken.value = ""
    }
}
