/*
 * Draws the header of the login-device section in a lazy list: a label and, when the account has
 * more than one session, a tappable text for signing out other devices. Tapping that text only
 * sets the caller-owned confirmRevokeOthers state to true. Acting on that state is left to whoever
 * reads it. Taps are disabled while ui.busy is true. Any non-blank sessionsError is shown under
 * the header.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Extension on LazyItemScope, so it is meant to be called inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.RevokeOthersBlock(
    ui: AccountUi,
    confirmRevokeOthers: MutableState<Boolean>,
) {
        Spacer(Modifier.height(18.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("登录设备", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.weight(1f))
            // Only offer revoking other devices when more than one session exists
            if (ui.sessions.size > 1) {
                // remember keeps a single RevokeOthersClick instance across recompositions, so the
                // clickable modifier is handed the same callback object each time.
                Text(
                    "退出其他设备",
                    Modifier
                        .clip(RoundedCornerShape(7.dp))
                        .clickable(enabled = !ui.busy, onClick = remember { RevokeOthersClick(confirmRevokeOthers) })
                        .padding(horizontal = 7.dp, vertical = 5.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // An empty or whitespace-only error hides the error line completely.
        if (ui.sessionsError.isNotBlank()) {
            Text(
                ui.sessionsError,
                modifier = Modifier.padding(horizontal = 20.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
}
