/*
 * Renders one lazy-list item: a padded card that lists up to 25 admin channels. When there are
 * none, it shows an error message, an empty-state prompt or a loading block, depending on the load
 * state.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Load
import net.ixlevia.app.ui.components.EmptyState
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.components.PanelCard

/** Channels card showing at most the first 25 channels. */
@Composable
internal fun LazyItemScope.AdminChannelsItem(ui: AdminUi) {
    // Capping the list bounds the card's height. For example, 40 channels render only the first
    // 25.
    val rows = ui.channels.take(25)
    PanelCard(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        when {
            // Rows are checked first, so channels already loaded stay visible even when the state
            // is Failed or still loading.
            rows.isNotEmpty() ->
                rows.forEachIndexed { i, c -> ChannelRow(c, ui.money, i > 0) }
            ui.state is Load.Failed -> Box(
                Modifier.fillMaxWidth().padding(vertical = 18.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    ui.error.ifBlank { "读取失败" },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The empty prompt appears only when loading finished with no rows; every other state
            // shows the loading block.
            ui.state == Load.Ready -> EmptyState(
                Icons.Outlined.Dns, "还没有渠道",
                "在网页端添加一个上游渠道后,这里会显示它的状态。",
            )
            else -> LoadingBlock()
        }
    }
}
