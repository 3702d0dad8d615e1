/*
 * Sends the reset email in the background. invoke sets the sending flag and clears the error at
 * once, then launches a coroutine in scope that calls repo.sendResetEmail with the stored token.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo

internal class SendResetEmailAction(
    private val scope: CoroutineScope,
    private val resetSending: MutableState<Boolean>,
    private val resetError: MutableState<String?>,
    private val repo: LeafRepo,
    private val turnstileToken: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val resetMailSent: MutableState<Boolean>,
    private val resetCountdown: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(email: String) {
            setResetSending(resetSending, true)
            setResetError(resetError, null)
            // invoke returns before the request finishes, and resetSending stays true until the
            // last step of the coroutine.
            scope.launch {
                // The token is read when the coroutine runs, not when invoke was called.
                // runCatching turns a thrown exception into a failure result.
                runCatching { repo.sendResetEmail(email, readTurnstileToken(turnstileToken)) }
                    .onSuccess {
                        setResetMailSent(resetMailSent, true)
                        setResetCountdown(resetCountdown, 60)
                        snackbar.showSnackbar("重置邮件已发出,请查收邮箱")
                    }
                    .onFailure { setResetError(resetError, it.message ?: "邮件发送失败") }
                // This line runs after either branch. Because showSnackbar suspends until the
                // snackbar is dismissed, the flag stays true while the message is shown.
                setResetSending(resetSending, false)
            }
        }
}
