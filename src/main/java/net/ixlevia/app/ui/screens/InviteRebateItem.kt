package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import net.ixlevia.app.ui.components.LeafCard

/**
 * Section for a lazy list: a small heading over a full-width card. All data and callbacks come in
 * through the constructor, so it keeps no state.
 */
private class InviteRebateItem(
    private val ui: AccountUi,
    private val onTransferAff: () -> Unit,
    private val onCopy: (String, String) -> Unit,
    private val money: (Double?) -> String,
) {
    @Composable
    fun LazyItemScope.Content() {
        // 18.dp separates this section from the item above; 6.dp below keeps the heading close to
        // its card.
        Spacer(Modifier.height(18.dp))
        Text(
            "邀请与返利",
            modifier = Modifier.padding(horizontal = 20.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(6.dp))
        // Same 20.dp side padding as the heading, so card and heading text line up.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LeafCard(modifier = Modifier.fillMaxWidth()) {
                AccountLeafCardContent(ui, onTransferAff, onCopy, money)
            }
        }
    }
}
