/*
 * Chooses the body of the recent-logs panel from ConsoleUi, testing cases in order so existing log
 * rows take priority over any load state.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Load
import net.ixlevia.app.ui.components.EmptyState
import net.ixlevia.app.ui.components.LoadingBlock

@Composable
internal fun ColumnScope.RecentLogsContent(ui: ConsoleUi, money: (Double) -> String) {
    when {
        // Rows appear whenever any exist, even while state is Failed or still loading; only the
        // first row has no divider.
        ui.logs.isNotEmpty() -> ui.logs.forEachIndexed { i, log -> LogRow(log, money, divider = i > 0) }
        ui.state is Load.Failed -> Box(Modifier.fillMaxWidth().padding(vertical = 18.dp), contentAlignment = Alignment.Center) {
            // A blank error falls back to a fixed message, so the failed case never shows empty
            // text.
            Text(ui.error.ifBlank { "读取失败" }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The empty state appears only when loading finished with no logs; any other state shows
        // LoadingBlock.
        ui.state == Load.Ready -> EmptyState(
            Icons.Outlined.Receipt, "还没有请求记录",
            "在任意客户端用你的 key 发一次请求,这里就会出现。",
        )
        else -> LoadingBlock()
    }
}
