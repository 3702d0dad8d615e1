package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.Locale
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.PerfDetail
import net.ixlevia.app.data.PerfPoint
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.NumericStyle

// Performance tab of the model detail screen: the loading and empty states, the latency
// and availability charts with their summary line, and the per-group table.
@Composable
private fun PerfTab(point: PerfPoint?, detail: PerfDetail?, loading: Boolean) {
    // Loading wins over any data already held, so the tab never shows stale charts while a refresh
    // is running.
    if (loading) {
        Text("读取性能数据…", Modifier.padding(vertical = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        return
    }
    val series = detail?.series.orEmpty()
    // The empty message needs both an empty series and a null point; with a point but no series,
    // the charts are skipped and only the group table below is shown.
    if (series.isEmpty() && point == null) {
        Text("这个模型近 24 小时没有调用记录,暂时没有性能数据。", Modifier.padding(vertical = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        return
    }
    if (series.isNotEmpty()) {
        Text("延迟趋势（最近 24 小时）", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(3.dp))
        Text("平均首 Token 延迟", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(10.dp))
        LatencyChart(series, Modifier.fillMaxWidth())
        Spacer(Modifier.height(6.dp))
        TimeAxis(series)
        Spacer(Modifier.height(18.dp))
        Text("可用率（最近 24 小时）", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(3.dp))
        Text("成功率排除业务拒绝,统计包含当前尚未结束的小时。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(10.dp))
        AvailabilityChart(series, Modifier.fillMaxWidth())
        // Counts hours whose success rate is below 99.5, read as a percentage: 99.4 counts, 99.5
        // does not.
        val degraded = series.count { it.successRate < 99.5 }
        if (degraded > 0) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(AlertAmber)
                )
                Spacer(Modifier.width(6.dp))
                Text("$degraded 个时段低于 99.5%", color = AlertAmber,
                    style = MaterialTheme.typography.labelSmall)
            }
        }
    }
    // The group section renders whenever the empty check passes, even when there is no series.
    Spacer(Modifier.height(18.dp))
    Text("各分组性能", style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(3.dp))
    Text("按分组统计的 TPS、首 Token 延迟与成功率",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(8.dp))
    val groups = detail?.groups.orEmpty()
    if (groups.isEmpty()) {
        Text("没有分组级数据。", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
    } else {
        // Clip and border share the same 11dp shape so row content stays inside the rounded
        // corners.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
                    RoundedCornerShape(11.dp)
                )
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The header weights (1.2, 1, 1.2, 1) must match the data-row weights below, or
                // the columns drift out of line.
                Text("分组", Modifier.weight(1.2f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
                Text("TPS", Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
                Text("首Token", Modifier.weight(1.2f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
                Text("成功率", Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
            HairlineDivider()
            groups.forEach { g ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A blank group name falls back to a dash; long names are cut to one line with
                    // an ellipsis.
                    Text(g.group.ifBlank { "—" }, Modifier.weight(1.2f),
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Zero or negative TPS shows a dash, so a real zero cannot be told apart from
                    // missing data.
                    Text(
                        if (g.avgTps > 0) Fmt.price(g.avgTps) else "—",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.labelMedium
                            .copy(fontFamily = NumericStyle.fontFamily)
                    )
                    // As with TPS, a non-positive latency is shown as a dash instead of being
                    // formatted.
                    Text(
                        if (g.avgTtftMs > 0) formatLatency(g.avgTtftMs) else "—",
                        Modifier.weight(1.2f),
                        style = MaterialTheme.typography.labelMedium
                            .copy(fontFamily = NumericStyle.fontFamily)
                    )
                    // Locale.US keeps the decimal point regardless of device locale, so 99.46
                    // shows as "99.5%". A rate of exactly 0 shows a dash, but the colour still
                    // comes from the raw value.
                    Text(
                        if (g.successRate > 0) String.format(Locale.US, "%.1f%%", g.successRate)
                        else "—",
                        Modifier.weight(1f),
                        color = successTone(g.successRate),
                        style = MaterialTheme.typography.labelMedium
                            .copy(fontFamily = NumericStyle.fontFamily)
                    )
                }
                // A divider follows every row, including the last one.
                HairlineDivider()
            }
        }
    }
}
