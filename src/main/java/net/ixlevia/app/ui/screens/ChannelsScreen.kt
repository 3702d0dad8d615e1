package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Load
import net.ixlevia.app.ui.components.EmptyBlock
import net.ixlevia.app.ui.components.ErrorBlock
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.FaultRed

/** 渠道页：筛选（全部 / 在线 / 不可用）、列表（启停、测速、查余额、删除），删除前先确认。进页面时读一次。 */
@Composable
fun ChannelsScreen(
    ui: ChannelsUi,
    filter: ChannelFilter,
    money: (Double) -> String,
    onFilter: (ChannelFilter) -> Unit,
    onReload: () -> Unit,
    onToggle: (ChannelDto) -> Unit,
    onTest: (ChannelDto) -> Unit,
    onBalance: (ChannelDto) -> Unit,
    onDelete: (ChannelDto) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val confirmDelete = remember { mutableStateOf<ChannelDto?>(null) }
    LaunchedEffect(Unit) { onReload() }
    Column(modifier.fillMaxSize()) {
        ScreenBar(title = "渠道", onBack = onBack) {
            IconButton(onClick = onReload) { Icon(Icons.Outlined.Refresh, contentDescription = "刷新") }
        }
        Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ChannelFilter.entries.forEach { f -> Chip(f.label, f == filter) { onFilter(f) } }
        }
        val list = ui.items
        when {
            list.isEmpty() && ui.state is Load.Failed -> ErrorBlock(ui.error, onReload)
            list.isEmpty() && ui.state != Load.Ready -> LoadingBlock()
            list.isEmpty() -> EmptyBlock("没有渠道")
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 28.dp)) {
                items(list.size, key = ItemKey({ it.id }, list), contentType = ItemContentType(NoContentType, list)) { i ->
                    ChannelItemContent(i, list, money, ui, onToggle, onTest, onBalance, confirmDelete)
                }
            }
        }
    }
    confirmDelete.value?.let { ch ->
        AlertDialog(
            onDismissRequest = DismissDelete(confirmDelete),
            confirmButton = { TextButton(onClick = ConfirmDeleteChannel(onDelete, ch, confirmDelete)) { Text("删除", color = FaultRed) } },
            dismissButton = { TextButton(onClick = DismissDelete(confirmDelete)) { Text("取消") } },
            title = { Text("删除「${ch.name}」?") },
            text = { Text("删除后不能恢复。") },
        )
    }
}

/** 渠道页的一行：状态、名称、ID/分组/延迟、已用与余额，下面一排操作。 */
@Composable
internal fun ChannelRow(
    ch: ChannelDto,
    money: (Double) -> String,
    testing: Boolean,
    refreshingBalance: Boolean,
    onToggle: () -> Unit,
    onTest: () -> Unit,
    onBalance: () -> Unit,
    onRequestDelete: () -> Unit,
) {
    // 状态配色与文案和总览的 ChannelRow 一致
    val statusColor = when (ch.status) { 1 -> MaterialTheme.colorScheme.primary; 2 -> Color(0xFF7A8797); else -> AlertAmber }
    val statusText = when (ch.status) { 1 -> "在线"; 2 -> "手动停用"; else -> "自动禁用" }
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(statusColor))
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                Text(ch.name, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                Text("ID ${ch.id}${if (ch.group.isNotBlank()) " · ${ch.group}" else ""}${if (ch.responseTime > 0) " · ${ch.responseTime}ms" else ""}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(statusText, color = statusColor, style = MaterialTheme.typography.labelMedium)
                Text("已用 ${money(ch.usedQuota)} · 余额 ${Fmt.price(ch.balance)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onToggle) { Text(if (ch.status == 1) "停用" else "启用") }
            TextButton(onClick = onTest, enabled = !testing) { Text(if (testing) "测速中…" else "测速") }
            TextButton(onClick = onBalance, enabled = !refreshingBalance) { Text(if (refreshingBalance) "查询中…" else "查余额") }
            TextButton(onClick = onRequestDelete) { Text("删除", color = FaultRed) }
        }
        HairlineDivider()
    }
}
