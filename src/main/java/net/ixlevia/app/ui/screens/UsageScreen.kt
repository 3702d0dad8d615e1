/*
 * Builds a usage screen from a UsageUi by deriving totals, per-day spend and a top-model ranking
 * from ui.points, then laying them out in a lazy list under a bar with a refresh action. Each
 * derived value is remembered against the points list, so it is recomputed only when a different
 * list arrives. Loading and failure blocks appear above the list, and the list still renders
 * whatever points are present. DailyBars draws the day series on a Canvas, scaling every bar
 * against the largest day.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Load
import net.ixlevia.app.ui.components.ErrorBlock
import net.ixlevia.app.ui.components.LeafCard
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.components.Metric
import net.ixlevia.app.ui.theme.traceColor

@Composable
fun UsageScreen(
    ui: UsageUi,
    money: (Double) -> String,
    onBack: () -> Unit,
    onRange: (UsageRange) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val points = ui.points
    val quota = remember(points) { points.sumOf { it.quota }.toDouble() }
    val tokens = remember(points) { points.sumOf { it.tokenUsed } }
    val calls = remember(points) { points.sumOf { it.count } }
    // toSortedMap orders the day buckets ascending, so bars run oldest to newest from left to
    // right and DailyBars can label the range with its first and last entries.
    val byDay = remember(points) {
        // Bucket by the start of the day (epoch seconds)
        points.groupBy { point ->
            val epoch = point.createdAt
            // Subtracting floorMod snaps each timestamp to the preceding UTC midnight, even for
            // negative epochs. For example, 90_000 becomes 90_000 - 3_600 = 86_400.
            epoch - Math.floorMod(epoch, 86_400L)
        }
            .toSortedMap()
            .map { (day, rows) -> day to rows.sumOf { it.quota }.toFloat() }
    }
    val byModel = remember(points) {
        // Blank model names are merged into one placeholder group. Groups are ranked by quota and
        // cut to six, so the list index used for the dot colour follows that rank.
        points.groupBy { it.modelName.ifBlank { "未知模型" } }
            .map { (model, rows) -> Triple(model, rows.sumOf { it.quota }.toFloat(), rows.sumOf { it.count }) }
            .sortedByDescending { it.second }
            .take(6)
    }

    Column(modifier.fillMaxSize()) {
        ScreenBar("用量", onBack) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onRetry)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Refresh, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(4.dp))
                Text("刷新", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            }
        }
        // Only Loading and Failed add a block here. Any other state adds nothing, and the list
        // below is drawn in every case.
        when (ui.state) {
            Load.Loading -> LoadingBlock(label = "读取用量")
            is Load.Failed -> ErrorBlock(ui.error, onRetry)
            else -> Unit
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 28.dp)) {
            // The summary receives the totals computed above instead of summing the points again.
            item { UsageSummary(ui, onRange, money, quota, tokens, calls) }
            // With no points both groupings are empty, so the chart and model sections drop out
            // entirely.
            if (byDay.isNotEmpty()) item {
                UsageSection("每日消费") {
                    DailyBars(byDay, money, Modifier.height(112.dp))
                }
            }
            if (byModel.isNotEmpty()) item {
                UsageSection("模型") {
                    Column {
                        byModel.forEachIndexed { index, row ->
                            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                                        Box(
                                            Modifier
                                                .size(9.dp)
                                                .clip(CircleShape)
                                                .background(traceColor(index)),
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(row.first, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                                    }
                                    Text(money(row.second.toDouble()), style = MaterialTheme.typography.labelLarge)
                                }
                                Spacer(Modifier.height(3.dp))
                                Text("${Fmt.grouped(row.third.toDouble())} 次", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
            // The empty-range message needs Ready as well as no points, so a load that is still
            // running or has failed never claims the range has no records.
            if (ui.state == Load.Ready && points.isEmpty()) item {
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp), contentAlignment = Alignment.Center) {
                    Text("所选范围没有用量记录。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            item { UsageFooter() }
        }
    }
}

@Composable
private fun DailyBars(data: List<Pair<Long, Float>>, money: (Double) -> String, modifier: Modifier = Modifier) {
    // The 0.0001 floor keeps the ratio division finite when the list is empty or every day sums to
    // zero.
    val maxValue = data.maxOfOrNull { it.second }?.coerceAtLeast(0.0001f) ?: 0.0001f
    Column(modifier) {
        Canvas(Modifier.fillMaxWidth().height(74.dp)) {
            val gap = 4.dp.toPx()
            // Clamping count to 1 keeps the width formula from dividing by zero on empty data. For
            // example, a 300px canvas with a 10px gap and 5 bars gives (300 - 40) / 5 = 52px per
            // bar.
            val count = data.size.coerceAtLeast(1)
            val width = ((size.width - gap * (count - 1)) / count).coerceAtLeast(1f)
            data.forEachIndexed { index, item ->
                val ratio = (item.second / maxValue).coerceIn(0.04f, 1f)
                val height = size.height * ratio
                // Both the top-left y and the gradient start at size.height - height, so bars
                // stand on the bottom edge. Each bar fades from full colour to 45% alpha over its
                // own height, whatever that height is.
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        listOf(traceColor(0), traceColor(0).copy(alpha = 0.45f)),
                        startY = size.height - height,
                        endY = size.height,
                    ),
                    topLeft = Offset(index * (width + gap), size.height - height),
                    size = Size(width, height),
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx()),
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Only the first and last days are labelled, at opposite ends. With no data both
            // labels fall back to empty text through orEmpty.
            Text(data.firstOrNull()?.let { Fmt.day(it.first) }.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text(data.lastOrNull()?.let { Fmt.day(it.first) }.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** 范围切换（今天 / 7 天 / 30 天）与合计：消费、tokens、调用次数。 */
@Composable
private fun UsageSummary(ui: UsageUi, onRange: (UsageRange) -> Unit, money: (Double) -> String, quota: Double, tokens: Long, calls: Int) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        UsageRange.entries.forEach { r ->
            val active = r == ui.range
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(9.dp))
                    .background(if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
                    .clickable { onRange(r) }.padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(r.label, color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
    Column(Modifier.padding(horizontal = 20.dp, vertical = 6.dp)) {
        LeafCard(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Metric(money(quota), "消费", MaterialTheme.colorScheme.primary)
                Metric(Fmt.count(tokens), "tokens", MaterialTheme.colorScheme.onSurface)
                Metric(Fmt.grouped(calls.toDouble()), "调用次数", MaterialTheme.colorScheme.onSurface)
            }
        }
    }
}

/** 小标题 + 一张卡片。 */
@Composable
private fun UsageSection(title: String, content: @Composable () -> Unit) {
    Spacer(Modifier.height(18.dp))
    Text(title, Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(6.dp))
    Column(Modifier.padding(horizontal = 20.dp)) {
        LeafCard(Modifier.fillMaxWidth()) { content() }
    }
}

@Composable
private fun UsageFooter() {
    Text(
        "用量来自请求日志,按 UTC 日期分组。",
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
    )
}
