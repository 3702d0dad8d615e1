/*
 * Runs one registration request per submit in a coroutine and writes its outcome into MutableState
 * holders shared with the register and login forms. The captcha check, busy flag and error reset
 * happen synchronously, before the launch. Each captcha reset clears that captcha's token and also
 * increments its Int key.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.RegisterRequest

/**
 * Register submit callback: requires the captcha [registerToken] when [turnstileRequired] is set,
 * marks busy and calls the registration endpoint. On success it resets the register form and both
 * captchas, switches to login and shows a snackbar; on failure it shows the error and resets the
 * register captcha.
 */
internal class RegisterSubmitAction(
    private val turnstileRequired: Boolean,
    private val scope: CoroutineScope,
    private val registerToken: MutableState<String>,
    private val registerError: MutableState<String?>,
    private val registerBusy: MutableState<Boolean>,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val showRegister: MutableState<Boolean>,
    private val registerCodeSent: MutableState<Boolean>,
    private val registerTurnstileKey: MutableState<Int>,
    private val showLogin: MutableState<Boolean>,
    private val turnstileToken: MutableState<String>,
    private val turnstileKey: MutableState<Int>
) : Function5<String, String, String, String, String, Unit> {
    override fun invoke(username: String, password: String, email: String, code: String, aff: String) {
        // A blank token (empty or whitespace) blocks the request only when turnstileRequired is
        // true; otherwise the token is sent as it stands, even if empty.
        if (turnstileRequired && registerToken.value.isBlank()) {
            registerError.value = "请先完成人机校验再注册"
            return
        }
        registerBusy.value = true
        registerError.value = null
        scope.launch {
            // runCatching catches every Throwable from register, so any exception ends up in
            // onFailure rather than escaping the coroutine.
            runCatching {
                repo.register(
                    RegisterRequest(username, password, email, code, aff), registerToken.value
                )
            }.onSuccess {
                showRegister.value = false
                registerError.value = null
                registerCodeSent.value = false
                registerToken.value = ""
                registerTurnstileKey.value = registerTurnstileKey.value + 1
                showLogin.value = true
                turnstileToken.value = ""
                turnstileKey.value = turnstileKey.value + 1
                // showSnackbar suspends until the snackbar is dismissed, so registerBusy stays
                // true until then.
                snackbar.showSnackbar("注册成功,请登录")
            }.onFailure {
                // A failure without a message shows the fallback text.
                registerError.value = it.message ?: "注册失败"
                registerToken.value = ""
                registerTurnstileKey.value = registerTurnstileKey.value + 1
            }
            // This runs after either branch.
            registerBusy.value = false
        }
    }
}
