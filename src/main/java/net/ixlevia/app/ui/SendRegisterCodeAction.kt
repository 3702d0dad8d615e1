/*
 * Sends the registration email code in a coroutine with the current Turnstile token and updates
 * the caller's form state. The sending flag is raised and the error cleared before launch. Success
 * marks the code sent, sets the countdown to 60 and shows a snackbar. Failure stores the exception
 * message or a fallback text.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo

internal class SendRegisterCodeAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val registerSending: MutableState<Boolean>,
    private val registerError: MutableState<String?>,
    private val repo: LeafRepo,
    private val registerToken: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val registerCodeSent: MutableState<Boolean>,
    private val registerCountdown: MutableState<Int>,
    private val registerTurnstileKey: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(email: String) {
        registerSending.value = true
        registerError.value = null
        scope.launch {
            runCatching {
                repo.sendRegisterCode(email, registerToken.value)
            }.onSuccess {
                registerCodeSent.value = true
                registerCountdown.value = 60
                registerToken.value = ""
                // Both branches empty the used token and bump the key, so the Turnstile slot
                // rebuilds its widget for a new challenge.
                registerTurnstileKey.value += 1
                snackbar.showSnackbar(message = "验证码已发出,请查收邮箱")
            }.onFailure {
                registerError.value = it.message ?: "验证码发送失败"
                registerToken.value = ""
                registerTurnstileKey.value += 1
            }
            // Reached after either branch, so the sending flag is lowered once the outcome has
            // been handled.
            registerSending.value = false
        }
    }
}
