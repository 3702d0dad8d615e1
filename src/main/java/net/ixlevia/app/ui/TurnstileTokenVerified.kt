package net.ixlevia.app.ui

// 登录页 TurnstileBox 验证回调
internal fun turnstileTokenVerified(
    turnstileToken: androidx.compose.runtime.MutableState<String>,
    loginError: androidx.compose.runtime.MutableState<String?>,
): (String) -> Unit = { t ->
    turnstileToken.value = t
    loginError.value = null
}
