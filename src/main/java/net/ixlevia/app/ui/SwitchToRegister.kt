/*
 * Hides the login form and opens the register form, resetting its error and sent-code flag so
 * state from an earlier attempt doesn't carry over.
 */
package net.ixlevia.app.ui

// 切到注册:切 showLogin/showRegister + 清 registerError/registerCodeSent
internal fun switchToRegister(
    showLogin: androidx.compose.runtime.MutableState<Boolean>,
    showRegister: androidx.compose.runtime.MutableState<Boolean>,
    registerError: androidx.compose.runtime.MutableState<String?>,
    registerCodeSent: androidx.compose.runtime.MutableState<Boolean>,
) {
    showLogin.value = false
    showRegister.value = true
    registerError.value = null
    registerCodeSent.value = false
}
