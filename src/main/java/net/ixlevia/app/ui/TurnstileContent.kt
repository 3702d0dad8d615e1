package net.ixlevia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.ui.screens.TurnstileBox

/**
 * Turnstile 正文：启用时渲染 [TurnstileBox]，未启用显示提示。
 */
class TurnstileContent(
    private val turnstileRequired: Boolean,
    private val api: ApiClient,
    private val siteKey: String,
    private val turnstileKey: MutableState<Int>,
    private val turnstileToken: MutableState<String>,
    private val loginError: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // turnstileRequired is fixed when this object is built, so switching modes needs a new
        // TurnstileContent.
        if (turnstileRequired) {
            // 变更 key 时重建校验组件
            key(turnstileKey.value) {
                // onToken is remembered, so it keeps one instance across recompositions; being
                // inside key(), it is rebuilt whenever turnstileKey changes. Expiry and errors set
                // the token to an empty string rather than null.
                TurnstileBox(
                    siteBaseUrl = api.baseUrl,
                    siteKey = siteKey,
                    onToken = remember { turnstileTokenVerified(turnstileToken, loginError) },
                    onExpired = { turnstileToken.value = "" },
                    onError = { msg ->
                        turnstileToken.value = ""
                        loginError.value = "人机校验未通过($msg)"
                    },
                )
            }
        } else {
            // This notice branch leaves turnstileToken and loginError unchanged.
            Box(Modifier.fillMaxWidth().padding(vertical = 14.dp), contentAlignment = Alignment.TopStart) {
                Text(
                    "该站点未启用 Turnstile",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
