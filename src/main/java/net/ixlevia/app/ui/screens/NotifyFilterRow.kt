/*
 * Renders four filter chips inside a lazy list item and keeps the chosen notification kind in
 * caller-owned state. Tapping a chip only writes that state; no filtering happens here, and items
 * is used only for its count.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import net.ixlevia.app.data.NotifyItem
import net.ixlevia.app.data.NotifyKind

/**
 * 列表顶部的横向筛选 chip 行(全部 / 公告 / 更新 / 余额)。
 * 选中项写回 [state],null 表示不筛选。
 */
@Composable
fun androidx.compose.foundation.lazy.LazyItemScope.NotifyFilterRow(
    items: List<NotifyItem>,
    state: MutableState<NotifyKind?>,
) {
    // Delegating through state lets each chip lambda write straight into the caller's
    // MutableState, which then recomposes its readers.
    var filter by state
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // The label shows items.size as passed in, so five items read 全部 5.
            Chip("全部 ${items.size}", filter == null) { filter = null }
            // Selection is equality with the state, so at most one chip is marked.
            Chip("公告", filter == NotifyKind.Announcement) { filter = NotifyKind.Announcement }
            Chip("更新", filter == NotifyKind.Update) { filter = NotifyKind.Update }
            Chip("余额", filter == NotifyKind.Balance) { filter = NotifyKind.Balance }
        }
        Spacer(Modifier.height(12.dp))
    }
}
