/*
 * Renders the detail panel for one priced model: a title row, an optional performance summary, a
 * segmented tab strip and the content of the selected tab. ModelDetail computes the vendor name
 * and the per-million and per-request prices from the model, the group ratios, the selected group
 * and the rate, then passes them to OverviewTab. It passes the performance point and the lazily
 * requested PerfDetail to PerfTab. PerfTab uses LatencyChart, AvailabilityChart and TimeAxis for
 * the series and a table for the per-group rows. The caller owns the detail data: ModelDetail only
 * calls onRequestDetail and reads detail and detailLoading back on the next composition.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.PerfDetail
import net.ixlevia.app.data.PerfPoint
import net.ixlevia.app.data.Pricing
import net.ixlevia.app.data.PricingModel
import net.ixlevia.app.data.VendorDto
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.Copper
import java.util.Locale
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.theme.NumericStyle
import androidx.compose.foundation.layout.size
import androidx.compose.ui.text.style.TextOverflow
import net.ixlevia.app.ui.theme.AlertAmber
import androidx.compose.foundation.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import net.ixlevia.app.data.PerfSeriesPoint
import net.ixlevia.app.ui.theme.traceColor
import java.text.SimpleDateFormat
import java.util.Date

/** Model detail: header, perf summary, segmented tabs. */
@Composable
fun ModelDetail(
    model: PricingModel,
    vendors: List<VendorDto>,
    groupRatio: Map<String, Double>,
    selectedGroup: String,
    rate: Double,
    perf: PerfPoint? = null,
    detail: PerfDetail? = null,
    detailLoading: Boolean = false,
    onRequestDetail: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Keyed on the model name, so opening a different model resets the tab to Overview instead of
    // keeping the previous model's tab.
    var tab by remember(model.modelName) { mutableStateOf(DetailTab.Overview) }
    val vendorName = Pricing.vendorName(model, vendors)
    // These prices are recomputed on every recomposition from the current group, ratio map and
    // rate, so a change to any of them updates the tiles directly.
    val inPrice = Pricing.inputPerMillion(model, groupRatio, selectedGroup, rate)
    val outPrice = Pricing.outputPerMillion(model, groupRatio, selectedGroup, rate)
    val cacheReadPrice = Pricing.cacheReadPerMillion(model, groupRatio, selectedGroup, rate)
    val flatPrice = Pricing.perRequest(model, groupRatio, selectedGroup, rate)
    val isFlat = Pricing.isRequestBilled(model)
    val isDynamic = Pricing.isDynamic(model)

    // 切到性能页时，按需拉取详情。
    LaunchedEffect(tab) {
        // The effect is keyed only on tab, so it runs on first composition and on each tab switch.
        // The extra checks stop a repeat request when the detail is already present or a fetch is
        // in progress.
        if (tab == DetailTab.Perf && detail == null && !detailLoading) onRequestDetail()
    }

    // The height cap together with verticalScroll makes long content scroll inside at most 620dp
    // rather than grow the panel.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = 620.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                model.modelName,
                modifier = Modifier.weight(1f),
                maxLines = 2,
                style = MaterialTheme.typography.titleLarge,
            )
            // Only the badge depends on Pricing.isDynamic; the weighted title takes the remaining
            // width, and the badge sits at its end.
            if (isDynamic) {
                Spacer(Modifier.width(8.dp))
                PillTag("动态计费", Copper)
            }
        }

        // 性能摘要：TPS · 平均延迟 · 成功率。
        if (perf != null && (perf.avgTps > 0.0 || perf.successRate > 0.0)) {
            // The summary is skipped when both TPS and success rate are zero or less, so an
            // all-zero point shows nothing rather than a row of zeros.
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.Top) {
                SummaryCell("TPS", Fmt.price(perf.avgTps) + " t/s", Modifier.weight(1f))
                SummaryCell("平均延迟", formatLatency(perf.avgLatencyMs), Modifier.weight(1f))
                SummaryCell(
                    "成功率",
                    String.format(Locale.US, "%.2f%%", perf.successRate),
                    Modifier.weight(1f),
                    successTone(perf.successRate),
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // ── Segmented tabs ──────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
                .padding(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tab gets an equal weighted share of the strip. The selected one is drawn on the
            // surface colour, and a click only sets tab, which also triggers the LaunchedEffect
            // above.
            DetailTab.entries.forEach { t ->
                val selected = tab == t
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(9.dp))
                        .background(
                            if (selected) MaterialTheme.colorScheme.surface
                            else Color.Transparent
                        )
                        .clickable { tab = t }
                        .padding(vertical = 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        t.label,
                        color = if (selected) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // Only the selected tab's content is composed, so PerfTab and its charts do not exist
        // while Overview is showing.
        when (tab) {
            DetailTab.Overview ->
                OverviewTab(
                    model,
                    vendorName,
                    isFlat,
                    isDynamic,
                    inPrice,
                    outPrice,
                    cacheReadPrice,
                    flatPrice,
                )

            DetailTab.Perf -> PerfTab(perf, detail, detailLoading)
        }

        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Bordered, tinted tile with a small title over a large semibold numeric value. It is used for
 * every price shown in the overview.
 */
@Composable
private fun PriceTile(title: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f), RoundedCornerShape(11.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(2.dp))
        Text(value, color = MaterialTheme.colorScheme.onSurface,
            style = NumericStyle.copy(fontSize = 19.sp, fontWeight = FontWeight.SemiBold))
    }
}

/** 总览:定价卡 + 模型信息(提供商/计费方式/分组/端点/描述)+ 记账提示。 */
@Composable
private fun OverviewTab(
    model: PricingModel, vendorName: String, requestBilled: Boolean, dynamic: Boolean,
    inPrice: Double, outPrice: Double, cachePrice: Double?, perCall: Double,
) {
    // 定价
    Text("定价", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(7.dp))
    // A request-billed model shows only the per-call price. Otherwise the input, output and
    // cache-read per-million prices are shown and the per-call value is ignored.
    if (requestBilled) {
        PriceTile("单次调用", "¥" + Fmt.price(perCall), Modifier.fillMaxWidth())
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            PriceTile("输入", "¥" + Fmt.price(inPrice), Modifier.weight(1f))
            PriceTile("输出", "¥" + Fmt.price(outPrice), Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        // The cache tile shows "无缓存价" both when there is no cache price (null) and when it is zero
        // or negative.
        PriceTile("缓存读取", if (cachePrice != null && cachePrice > 0.0) "¥" + Fmt.price(cachePrice) else "无缓存价", Modifier.fillMaxWidth())
    }
    Spacer(Modifier.height(5.dp))
    Text("价格按每 1M tokens 显示", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)

    // 动态计费:按用量实价 + 计费表达式(由 dynamic 入参判定)
    if (dynamic) {
        // The dynamic notice is controlled by the dynamic argument alone, independent of
        // requestBilled, so a dynamic model still shows whichever price tiles apply above it.
        Spacer(Modifier.height(14.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(Copper.copy(alpha = 0.10f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Column {
                Text("动态计费", color = Copper, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(3.dp))
                Text("价格按用量档位和请求条件动态调整;上面列的是当前分档的实际单价。" +
                    "", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The expression box is omitted when billingExpr is empty or whitespace, even for a
        // dynamic model.
        if (model.billingExpr.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text("计费表达式", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(4.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(9.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f))
                    .padding(10.dp),
            ) {
                Text(model.billingExpr, color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = NumericStyle.fontFamily))
            }
        }
    }

    // 模型信息
    Spacer(Modifier.height(16.dp))
    Text("模型", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(7.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f), RoundedCornerShape(11.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Column {
            InfoRow("提供商", vendorName.ifBlank { "—" })
            HairlineDivider()
            // Dynamic takes precedence over request billing. A model that is both is labelled
            // "动态计费".
            InfoRow("计费方式", if (dynamic) "动态计费" else if (requestBilled) "按次" else "按倍率")
            HairlineDivider()
            // An empty group list joins to an empty string, and that becomes "—".
            InfoRow("分组", model.enableGroups.joinToString("/").ifBlank { "—" })
            HairlineDivider()
            // Only the part of each endpoint label before its first space is kept; a label with no
            // space is kept whole. The parts are joined with "/".
            val endpoints = model.endpoints.joinToString("/") { Pricing.endpointLabel(it).substringBefore(" ") }
            InfoRow("端点", endpoints.ifBlank { "—" }, mono = true)
            if (model.description.isNotBlank()) {
                HairlineDivider()
                InfoRow("描述", model.description, maxLines = 3)
            }
        }
    }

    Spacer(Modifier.height(12.dp))
    Text("实际扣费以网关记账为准。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}

// Performance tab of the model detail screen: the loading and empty states, the latency
// and availability charts with their summary line, and the per-group table.
@Composable
private fun PerfTab(point: PerfPoint?, detail: PerfDetail?, loading: Boolean) {
    // While loading, nothing else is drawn, not even the per-group table or any stale data.
    if (loading) {
        Text("读取性能数据…", Modifier.padding(vertical = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        return
    }
    // A missing detail is treated as an empty series, so the empty state below depends on both the
    // series and the summary point.
    val series = detail?.series.orEmpty()
    // The no-data message appears only when there is no series and no summary point. A point
    // without a series skips the charts but still reaches the per-group section.
    if (series.isEmpty() && point == null) {
        Text("这个模型近 24 小时没有调用记录,暂时没有性能数据。", Modifier.padding(vertical = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        return
    }
    // The charts and the time axis are composed only for a non-empty series. The charts themselves
    // draw just grid lines when there are fewer than two points.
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
        // The 99.5 threshold matches the one AvailabilityChart uses for its markers, so this count
        // equals the number of marked points. For example, rates of 100, 99.2 and 98 give a count
        // of 2.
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
    Spacer(Modifier.height(18.dp))
    Text("各分组性能", style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(3.dp))
    Text("按分组统计的 TPS、首 Token 延迟与成功率",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(8.dp))
    // As with the series, a missing detail yields an empty group list and the "没有分组级数据。" message.
    val groups = detail?.groups.orEmpty()
    if (groups.isEmpty()) {
        Text("没有分组级数据。", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
    } else {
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
            // The header weights 1.2, 1, 1.2 and 1 are repeated in each data row below, so header
            // and values line up column by column.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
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
            // Rows follow the order of detail.groups. Each metric shows "—" when it is zero or
            // negative, so missing values are not shown as 0.
            groups.forEach { g ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Group names are cut to one line with an ellipsis so that a long name cannot
                    // push the numeric columns.
                    Text(g.group.ifBlank { "—" }, Modifier.weight(1.2f),
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        if (g.avgTps > 0) Fmt.price(g.avgTps) else "—",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.labelMedium
                            .copy(fontFamily = NumericStyle.fontFamily)
                    )
                    Text(
                        if (g.avgTtftMs > 0) formatLatency(g.avgTtftMs) else "—",
                        Modifier.weight(1.2f),
                        style = MaterialTheme.typography.labelMedium
                            .copy(fontFamily = NumericStyle.fontFamily)
                    )
                    Text(
                        if (g.successRate > 0) String.format(Locale.US, "%.1f%%", g.successRate)
                        else "—",
                        Modifier.weight(1f),
                        color = successTone(g.successRate),
                        style = MaterialTheme.typography.labelMedium
                            .copy(fontFamily = NumericStyle.fontFamily)
                    )
                }
                // A divider follows every row, including the last one, just inside the table
                // border.
                HairlineDivider()
            }
        }
    }
}

// Latency chart: a column of axis labels beside a line chart of the series points.
// Each point uses its time to first token when positive, otherwise its average latency.
@Composable
private fun LatencyChart(series: List<PerfSeriesPoint>, modifier: Modifier = Modifier) {
    // When avgTtftMs is greater than zero it is used; otherwise the point falls back to
    // avgLatencyMs. A series can therefore mix both measures.
    val values = series.map { it.avgTtftMs.takeIf { ttft -> ttft > 0 } ?: it.avgLatencyMs }
    // The peak is at least 1.0, which keeps the division below finite for an all-zero series. The
    // top label shows the peak and the middle label shows half of it.
    val peak = (values.maxOrNull() ?: 1.0).coerceAtLeast(1.0)
    val accent = traceColor(0)
    // The 50dp label column and the 104dp height are shared with the canvas. TimeAxis uses the
    // same 50dp offset so the times sit under the plot.
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Column(
            modifier = Modifier.width(50.dp).height(104.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(formatAxis(peak), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text(formatAxis(peak / 2), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text("0", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        Canvas(modifier = Modifier.weight(1f).height(104.dp)) {
            // Three grid lines at the top, middle and bottom match the three axis labels spread
            // with SpaceBetween.
            listOf(0f, .5f, 1f).forEach { y ->
                drawLine(
                    Color(0xFF8FA1B3).copy(alpha = .18f),
                    Offset(0f, size.height * y),
                    Offset(size.width, size.height * y),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            // With fewer than two points the spacing below would divide by zero, so only the grid
            // is drawn.
            if (values.size < 2) return@Canvas
            val stepX = size.width / (values.size - 1)
            // x is spaced evenly by index, not by timestamp. y is inverted so a larger value sits
            // higher: with a peak of 800, a value of 400 lands at half height and 0 at the bottom.
            val points = values.mapIndexed { index, value ->
                Offset(index * stepX, size.height - (value / peak).toFloat() * size.height)
            }
            val path = Path().apply {
                moveTo(points.first().x, points.first().y)
                points.drop(1).forEach { lineTo(it.x, it.y) }
            }
            drawPath(path, accent, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            // Markers are drawn on every fourth point and always on the last. For 24 points that
            // is indexes 0, 4, 8, 12, 16, 20 and 23. The white disc under a smaller accent disc
            // gives a ringed dot.
            points.forEachIndexed { index, point ->
                if (index % 4 == 0 || index == points.lastIndex) {
                    drawCircle(Color.White, radius = 3.dp.toPx(), center = point)
                    drawCircle(accent, radius = 1.8.dp.toPx(), center = point)
                }
            }
        }
    }
}

// Draws the availability chart: a column of percentage labels beside a canvas
// with grid lines, a success-rate path and markers.
@Composable
private fun AvailabilityChart(series: List<PerfSeriesPoint>, modifier: Modifier = Modifier) {
    // The scale runs from 100% down to 95%, one grid line per label, so the label column and the
    // grid lines use the same list.
    val green = Color(0xFF2E8E6E)
    val values = listOf(100f, 99f, 98f, 97f, 96f, 95f)
    Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Column(Modifier.width(50.dp).height(108.dp), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start) {
            values.forEach { Text("${it.toInt()}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) }
        }
        Canvas(Modifier.weight(1f).height(108.dp)) {
            // y = height × (100 − value) / 5 puts 100% at the top and 95% at the bottom. For
            // example, 98% lands at 0.4 of the height.
            values.forEach { value ->
                val y = size.height * ((100f - value) / 5f)
                drawLine(Color(0xFF8FA1B3).copy(alpha = 0.16f), Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
            }
            // Same rule as the latency chart: at least two points are needed before the step width
            // can be computed.
            if (series.size < 2) return@Canvas
            val xStep = size.width / (series.size - 1)
            // Rates are clamped to 95–100 before mapping, so anything below 95% is pinned to the
            // bottom edge. A rate of 90 is drawn at the same place as 95.
            val points = series.mapIndexed { index, point ->
                val y = size.height * ((100.0 - point.successRate.coerceIn(95.0, 100.0)) / 5.0).toFloat()
                Offset(index * xStep, y)
            }
            val path = Path()
            path.moveTo(points.first().x, points.first().y)
            points.drop(1).forEach { path.lineTo(it.x, it.y) }
            drawPath(path, green, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            // Only points below 99.5% get a marker, so a fully healthy series draws a bare line.
            points.forEachIndexed { index, point ->
                if (series[index].successRate < 99.5) {
                    drawCircle(Color.White, radius = 3.2f.dp.toPx(), center = point)
                    drawCircle(green, radius = 2.dp.toPx(), center = point)
                }
            }
        }
    }
}

// Labels for the first, middle and last points of the series (timestamps in seconds)
@Composable
private fun TimeAxis(series: List<PerfSeriesPoint>) {
    // An empty series draws no row at all. PerfTab also calls this only for a non-empty series.
    if (series.isEmpty()) return
    // Formats hours and minutes in the default time zone. A new formatter is created on each
    // recomposition.
    val fmt = SimpleDateFormat("HH:mm", Locale.CHINA)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 50.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The labels are the first, middle and last points. distinct() removes repeats for short
        // series: one point gives [0], two give [0, 1], and 24 give [0, 12, 23]. SpaceBetween then
        // pushes the first and last labels to the edges.
        val idxs = listOf(0, series.size / 2, series.lastIndex).distinct()
        idxs.forEach { i ->
            val pt = series.getOrNull(i) ?: return@forEach
            // The point's timestamp is multiplied by 1000 because Date expects milliseconds.
            val label = fmt.format(Date(pt.ts * 1000))
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// ============================================================
// 工具：摘要小单元
// ============================================================
@Composable
private fun SummaryCell(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    tone: Color? = null,
) {
    // Label over value. It is used by the three summary cells in ModelDetail, each given an equal
    // weight.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(3.dp))
        // A null tone falls back to onSurface. In this file only the success-rate cell passes a
        // tone. The value is kept to one line so the three cells stay the same height.
        Text(
            value,
            style = MaterialTheme.typography.titleMedium.copy(
                fontFamily = NumericStyle.fontFamily,
            ),
            color = tone ?: MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
    }
}

/**
 * Label and value row for the model info card. mono switches the value to the numeric font family,
 * which the endpoints row uses.
 */
@Composable
private fun InfoRow(label: String, value: String, mono: Boolean = false, maxLines: Int = 1) {
    // The rows are padded here, and HairlineDivider is placed between them by the caller, so the
    // rows themselves draw no separators.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Fixed-width label column.
        Text(label, modifier = Modifier.width(66.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = if (mono) MaterialTheme.typography.bodySmall.copy(fontFamily = NumericStyle.fontFamily)
                    else MaterialTheme.typography.bodySmall,
            // The value wraps up to `maxLines`, then ends in an ellipsis.
            maxLines = maxLines, overflow = TextOverflow.Ellipsis,
        )
    }
}

// Latency-axis label.
private fun formatAxis(ms: Double): String = when {
    // One second and above switches to whole seconds with rounding, so 1400 ms shows "1s".
    // Positive values below that show whole milliseconds, and zero or negative values show "0".
    ms >= 1000 -> String.format(java.util.Locale.US, "%.0fs", ms / 1000.0)
    ms > 0 -> String.format(java.util.Locale.US, "%.0fms", ms)
    else -> "0"
}
