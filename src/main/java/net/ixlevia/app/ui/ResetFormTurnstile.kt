/*
 * Shows the Turnstile area of a form. When turnstileRequired is set, it shows a TurnstileBox with
 * handlers that share the caller's token and error states. Otherwise it shows a short notice line.
 * The caller owns every MutableState, so bumping turnstileKey from outside, as the register-code
 * sender does after each attempt, throws away the widget and builds a new one.
 */
package net.ixlevia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.ui.screens.TurnstileBox

internal class ResetFormTurnstile(
    private val turnstileRequired: Boolean,
    private val api: ApiClient,
    private val siteKey: String,
    private val turnstileKey: MutableState<Int>,
    private val turnstileToken: MutableState<String>,
    private val resetError: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        if (turnstileRequired) {
            // Keyed so the widget is recreated whenever the key is bumped
            key(turnstileKey.value) {
                // Because remember runs inside key, each new widget instance gets new handlers,
                // and they stay the same across recompositions of that instance.
                val onToken = remember { ResetFormTokenVerified(turnstileToken, resetError) }
                val onExpired = remember { ResetFormTokenExpired(turnstileToken) }
                val onError = remember { ResetFormTokenFailed(turnstileToken, resetError) }
                TurnstileBox(
                    api.baseUrl,
                    siteKey,
                    onToken,
                    onExpired,
                    onError
                )
            }
        } else {
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(vertical = 14.dp),
                contentAlignment = androidx.compose.ui.Alignment.TopStart
            ) {
                androidx.compose.material3.Text(
                    text = "该站点未启用 Turnstile",
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
