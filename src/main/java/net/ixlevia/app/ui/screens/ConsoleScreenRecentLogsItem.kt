package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.components.PanelCard

/**
 * Padding wraps the card, matching the 20dp inset of the address card; RecentLogsContent picks what
 * goes inside.
 */
@Composable
internal fun LazyItemScope.consoleScreenRecentLogsItem(ui: ConsoleUi, money: (Double) -> String) {
    PanelCard(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) { RecentLogsContent(ui, money) }
}
