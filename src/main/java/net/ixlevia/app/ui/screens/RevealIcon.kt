/*
 * Draws an 18dp eye icon in the onSurfaceVariant color from a Boolean reveal flag. Because the
 * flag is read from a MutableState, the icon recomposes whenever the flag changes.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RevealIcon(
    private val reveal: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // Icon and description name the next action: while revealed, the crossed-out eye offers
        // "hide password"; otherwise, the open eye offers "show password".
        Icon(imageVector = if (reveal.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                            contentDescription = if (reveal.value) "隐藏密码" else "显示密码",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
