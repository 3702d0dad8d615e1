/*
 * Renders the register form's Turnstile area: when required, a TurnstileBox whose callbacks write
 * registerToken and registerError, otherwise a hint text. Incrementing registerTurnstileKey
 * discards the box and builds a new one, restarting the check.
 */
package net.ixlevia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ApiClient

// 注册页 Turnstile 区域:required 用 TurnstileBox,否则占位提示
@Composable
internal fun TurnstileSection(
    turnstileRequired: Boolean,
    api: ApiClient,
    siteKey: String,
    registerTurnstileKey: androidx.compose.runtime.MutableState<Int>,
    registerToken: androidx.compose.runtime.MutableState<String>,
    registerError: androidx.compose.runtime.MutableState<String?>,
) {
    if (turnstileRequired) {
        // key 变化时重建 TurnstileBox,重新走一次校验
        androidx.compose.runtime.key(registerTurnstileKey.value) {
            // The remembered callbacks are recreated with the key; they write through the
            // MutableState objects, so the current holders always get updated.
            net.ixlevia.app.ui.screens.TurnstileBox(
                siteBaseUrl = api.baseUrl,
                siteKey = siteKey,
                onToken = remember { { t: String -> registerToken.value = t; registerError.value = null } },
                onExpired = remember { { registerToken.value = "" } },
                onError = remember { { _: String -> registerToken.value = ""; registerError.value = "Turnstile 不可用" } },
            )
        }
    } else {
        // Adds 14dp above and below the hint.
        Box(Modifier.fillMaxWidth().padding(vertical = 14.dp)) {
            Text(
                "该站点未启用 Turnstile",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
