/*
 * Renders a searchable catalog of priced models as one scrolling list: header, performance
 * overview, ranking strip, filter rows, a sort bar and one card per model. MarketScreen reads
 * everything from the MarketUi snapshot and reports user actions only through its callbacks, so
 * tapping a filter changes nothing here until the caller passes in a new snapshot. The filtered
 * and sorted model list is computed once per relevant snapshot change, then handed both to the
 * sort bar and to the card items. Each card asks Pricing for costs with the same group ratios,
 * group filter and rate used for sorting, so the order matches the prices shown. The colour
 * helpers at the end grade the live performance figures.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.PerfPoint
import net.ixlevia.app.data.PerfSeriesPoint
import net.ixlevia.app.data.Pricing
import net.ixlevia.app.data.PricingModel
import net.ixlevia.app.data.PricingResponse
import net.ixlevia.app.data.RankingModel
import net.ixlevia.app.data.VendorDto
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.FaultRed
import net.ixlevia.app.ui.theme.NumericStyle
import net.ixlevia.app.ui.theme.traceColor

// 按端点判断模型类型
internal fun kindOf(m: PricingModel): ModelKind {
    // Endpoints are checked in a fixed priority and the first match wins. For example, ["openai",
    // "embeddings"] gives Embedding because embeddings is tested before the chat protocols, and a
    // list holding none of the known names gives Other.
    val eps = m.endpoints
    return when {
        // Image is tested first, so a model that exposes both image-generation and a chat endpoint
        // is classed as Image.
        eps.any { it == "image-generation" } -> ModelKind.Image
        eps.any { it == "embeddings" } -> ModelKind.Embedding
        eps.any { it == "audio" } -> ModelKind.Audio
        // Any one of these five protocol names is enough to count the model as Chat.
        eps.any {
            it == "openai" || it == "openai-response" || it == "anthropic" ||
                it == "gemini" || it == "openai-response-compact"
        } -> ModelKind.Chat
        eps.isEmpty() -> ModelKind.Other
        else -> ModelKind.Other
    }
}

@Composable
fun MarketScreen(
    ui: MarketUi,
    onQuery: (String) -> Unit,
    onVendor: (Int?) -> Unit,
    onGroup: (String?) -> Unit,
    onSort: (SortMode) -> Unit,
    onKind: (ModelKind) -> Unit,
    onRetry: () -> Unit,
    onPick: (PricingModel) -> Unit,
    modifier: Modifier = Modifier,
    refreshing: Boolean = false,
    onRefresh: () -> Unit = {},
) {
    // A missing catalog falls back to empty vendors and ratios, so the filter rows and list can
    // render before any data arrives.
    val vendors = ui.catalog?.vendors ?: emptyList()
    val ratios = ui.catalog?.groupRatio ?: emptyMap()

    // The keys cover every input the block reads. Vendors and ratios come from ui.catalog, which
    // is itself a key, so they cannot go stale. A new filter field read inside this block must
    // also be added here, or the list will not recompute when it changes.
    val models = remember(ui.catalog, ui.query, ui.vendorFilter, ui.groupFilter, ui.sort, ui.rate, ui.kind) {
        val source = ui.catalog?.data.orEmpty()
        val filtered = source.filter { m ->
            if (ui.kind != ModelKind.All && kindOf(m) != ui.kind) return@filter false
            if (ui.vendorFilter != null && m.vendorId != ui.vendorFilter) return@filter false
            // The selected group name must appear exactly in the model's enableGroups list.
            if (ui.groupFilter != null && ui.groupFilter !in m.enableGroups) return@filter false
            // A blank or whitespace-only query keeps everything. Otherwise the query is a
            // case-insensitive substring match on the model name or the resolved vendor name, so
            // "gpt" keeps "GPT-4o-mini".
            if (ui.query.isNotBlank()) {
                if (!m.modelName.contains(ui.query, ignoreCase = true) &&
                    !Pricing.vendorName(m, vendors).contains(ui.query, ignoreCase = true)
                ) return@filter false
            }
            true
        }
        // Price sorts use the same group filter and rate as the cards, so choosing a group
        // re-sorts by that group's multiplier. Kotlin's sortedBy is stable, so models with equal
        // prices keep their catalog order.
        when (ui.sort) {
            SortMode.Cheapest -> filtered.sortedBy {
                Pricing.inputPerMillion(it, ratios, ui.groupFilter, ui.rate)
            }
            SortMode.Expensive -> filtered.sortedByDescending {
                Pricing.inputPerMillion(it, ratios, ui.groupFilter, ui.rate)
            }
            // Names are lowercased so "claude-x" and "Claude-y" sort by letters rather than by
            // case.
            SortMode.Name -> filtered.sortedBy { it.modelName.lowercase() }
        }
    }

    Column(modifier.fillMaxSize()) {
        // 刷新时的细进度带
        if (refreshing) {
            // The 2dp bar sits above the LazyColumn, outside it, so it stays visible however far
            // the list is scrolled.
            LinearProgressIndicator(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp),
                color = MaterialTheme.colorScheme.primary,
            )
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 104.dp),
        ) {
        item { MarketHeader(ui, onQuery, ui.catalog, onRefresh) }

        ui.perfOverall?.let { p -> item { PerfOverview(p) } }

        // The ranking is hidden while searching or filtering by vendor, but the group and kind
        // filters leave it visible.
        if (ui.rankings.isNotEmpty() && ui.query.isBlank() && ui.vendorFilter == null) {
            item { RankingSection(ui) }
        }

        item {
            KindFilters(ui.catalog, ui, onKind)
        }

        // The vendor row is left out when the catalog lists no vendors.
        if (vendors.isNotEmpty()) {
            item {
                VendorFilters(ui, onVendor, vendors)
            }
        }

        // 分组筛选：价格按所选分组的倍率显示，再点已选的分组即取消
        if (ratios.isNotEmpty()) {
            item {
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    VendorPill("全部分组", selected = ui.groupFilter == null, color = null) { onGroup(null) }
                    // Group pills follow the map's key iteration order, after the fixed "all
                    // groups" pill.
                    for (g in ratios.keys) {
                        VendorPill(g, selected = ui.groupFilter == g, color = null) {
                            onGroup(if (ui.groupFilter == g) null else g)
                        }
                    }
                }
            }
        }

        item {
            // SortBar receives the already filtered and sorted list, not the whole catalog.
            SortBar(models, ui, onSort)
        }

        // The loading and error rows sit above the cards, so models from an earlier catalog still
        // appear below them.
        when (ui.state) {
            Load.Loading -> item { LoadingRow() }
            is Load.Failed -> item { ErrorRow(ui, onRetry) }
            else -> {}
        }

        // Model names serve as item keys, so they must be unique within the list, because
        // LazyColumn throws on duplicate keys. The keys also keep each item's state attached to
        // its model when the sort order changes.
        items(models, key = { it.modelName }) { m ->
            ModelCard(m, ui, vendors) { onPick(m) }
        }

        // The empty state appears only after loading finished, so an empty list while loading or
        // after a failure shows just the loading or error row.
        if (ui.state == Load.Ready && models.isEmpty()) {
            item { EmptyState(ui) }
        }

            item { Footer() }
        }
    }
}

/**
 * Label and count share one text, so ("Chat", 12) shows "Chat 12". The active state switches both
 * background and text to the primary colour pair.
 */
@Composable
internal fun ChoicePill(label: String, count: Int, active: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(
                if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            "$label $count",
            color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
        )
    }
}

@Composable
internal fun VendorPill(label: String, selected: Boolean, color: Color?, onClick: () -> Unit) {
    Row(
        Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(
                if (selected) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surface,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The coloured dot is drawn only when a colour is given. The group pills pass null, so
        // they show text only.
        if (color != null) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(3.dp))
                    .background(color),
            )
            Spacer(Modifier.width(6.dp))
        }
        Text(
            label,
            color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer
            else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
        )
    }
}

// —— 两周调用最多：横向条带 ——
@Composable
internal fun RankingTape(list: List<RankingModel>) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        Text("这两周调用最多", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // At most five entries are shown. The visible rank is 1-based, while traceColor
            // receives the 0-based index.
            list.take(5).forEachIndexed { i, r ->
                Row(
                    Modifier.clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text((i + 1).toString(), color = traceColor(i), style = MaterialTheme.typography.labelSmall.copy(fontFamily = NumericStyle.fontFamily))
                    Spacer(Modifier.width(7.dp))
                    // The fixed 112dp width makes long names ellipsize and keeps every chip the
                    // same size.
                    Text(r.modelName, Modifier.width(112.dp), style = MaterialTheme.typography.labelMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Spacer(Modifier.width(6.dp))
                    Text(Fmt.count(r.totalTokens), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

// —— 模型卡：名称 + 按 倍率×tokens 价 + 一排小 meta（类型/分组/端点） ——
@Composable
internal fun ModelCard(m: PricingModel, ui: MarketUi, vendors: List<VendorDto>, onClick: () -> Unit) {
    val ratios = ui.catalog?.groupRatio ?: emptyMap()
    // These use the same ratios, group filter and rate as the sort in MarketScreen, so the card
    // prices agree with the list order.
    val inCost = Pricing.inputPerMillion(m, ratios, ui.groupFilter, ui.rate)
    val outCost = Pricing.outputPerMillion(m, ratios, ui.groupFilter, ui.rate)
    val cacheCost = Pricing.cacheReadPerMillion(m, ratios, ui.groupFilter, ui.rate)
    val requestBilled = Pricing.isRequestBilled(m)
    val kind = kindOf(m)

    val perf = ui.perf[m.modelName]

    val stroke = Brush.linearGradient(
        0f to Color.White.copy(alpha = 0.55f),
        1f to MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f),
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.74f))
            .border(1.dp, stroke, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Column {
        Row(verticalAlignment = Alignment.Top) {
            Text(m.modelName, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            // Per-request billing takes precedence. The dynamic-billing tag shows only for
            // token-billed models whose cache-read cost is above zero.
            if (requestBilled) {
                Spacer(Modifier.width(6.dp))
                PillTag("按次", accent = Copper)
            } else if (cacheCost != null && cacheCost > 0.0) {
                Spacer(Modifier.width(6.dp))
                PillTag("动态计费", accent = Copper)
            }
        }

        Spacer(Modifier.height(13.dp))
        // Request-billed models show only Pricing.perRequest, and the per-1M caption is left out.
        if (requestBilled) {
            // 按次计费模型：没有输入/输出/缓存读的概念，直接显示单次价。
            Row(verticalAlignment = Alignment.Bottom) {
                PriceCell("单次", "¥" + Fmt.price(Pricing.perRequest(m, ratios, ui.groupFilter, ui.rate)), 1f)
            }
        } else {
            Row {
                PriceCell("输入", "¥" + Fmt.price(inCost), 1f)
                PriceCell("输出", "¥" + Fmt.price(outCost), 1f)
                // A null or zero cache-read cost shows a dash instead of a price.
                PriceCell("缓存读取", if (cacheCost != null && cacheCost > 0.0) "¥" + Fmt.price(cacheCost) else "—", 1f)
            }
            Spacer(Modifier.height(2.dp))
            Text(
                "价格按每 1M tokens 显示",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(10.dp))
        // 一排小 meta
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                kind.label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.width(14.dp))
            // Groups are joined with slashes, so ["default", "vip"] gives "default/vip", and an
            // empty list gives a dash.
            TinyMeta("分组", m.enableGroups.joinToString("/").ifBlank { "—" })
            Spacer(Modifier.width(14.dp))
            // Only the first two endpoints are listed, so three endpoints show as the first two
            // joined by a slash.
            TinyMeta("端点", m.endpoints.take(2).joinToString("/", transform = { it }).ifBlank { "—" })
        }

        // 实时性能：成功率、延迟与吞吐
        if (perf != null && perf.successRate > 0) {
            Spacer(Modifier.height(11.dp))
            HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
            Spacer(Modifier.height(9.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("状态", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.height(3.dp))
                    // Locale.US keeps a dot as the decimal separator, so 99.456 shows as "99.46%".
                    Text(
                        String.format(java.util.Locale.US, "%.2f%%", perf.successRate),
                        color = successTone(perf.successRate),
                        style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
                    )
                    Spacer(Modifier.height(4.dp))
                    // The series is looked up by model name and may be null, in which case
                    // SuccessBars draws its single solid bar.
                    SuccessBars(perf, ui.perfSeries[m.modelName])
                }
                Spacer(Modifier.width(10.dp))
                MiniStat("延迟", formatLatency(perf.avgLatencyMs), latencyTone(perf.avgLatencyMs))
                Spacer(Modifier.width(10.dp))
                // Throughput goes through Fmt.price, and the unit is appended directly without a
                // space.
                MiniStat("吞吐", Fmt.price(perf.avgTps) + "t/s", tpsTone(perf.avgTps))
            }
        }
        }
    }
}

@Composable
private fun RowScope.PriceCell(label: String, value: String, weight: Float) {
    // Weights divide the row in proportion, so three cells weighted 1f each take a third of the
    // width.
    Column(Modifier.weight(weight)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(3.dp))
        Text(value, color = Copper, style = NumericStyle.copy(fontSize = MaterialTheme.typography.titleLarge.fontSize), maxLines = 1)
    }
}

@Composable
private fun TinyMeta(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(5.dp))
        Text(value, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelSmall.copy(fontFamily = NumericStyle.fontFamily), overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}

@Composable
private fun MiniStat(label: String, value: String, tone: Color) {
    Column {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(3.dp))
        Text(value, color = tone, style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily), maxLines = 1)
    }
}

@Composable
private fun SuccessBars(perf: PerfPoint, series: List<PerfSeriesPoint>?) {
    // With no history, one solid bar is drawn, coloured by the overall success rate at 75% alpha.
    if (series.isNullOrEmpty()) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(12.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(successTone(perf.successRate).copy(alpha = 0.75f)),
        )
        return
    }
    Canvas(Modifier.fillMaxWidth().height(12.dp)) {
        val n = series.size.coerceAtLeast(1)
        val gap = 1.5.dp.toPx()
        // Bars share the width minus the gaps. For example, 300px wide with 10 points and a 3px
        // gap gives (300 − 27) / 10 = 27.3px per bar. The width never drops below 1px, so very
        // long series can overflow the canvas.
        val w = ((size.width - gap * (n - 1)) / n).coerceAtLeast(1f)
        series.forEachIndexed { i, sp ->
            val pct = (sp.successRate / 100.0).toFloat().coerceIn(0f, 1f)
            val x = i * (w + gap)
            // A pale full-height track is drawn first, so the unfilled part of each bar stays
            // visible.
            drawRect(
                color = Color(0xFF2E8E6E).copy(alpha = 0.16f),
                topLeft = Offset(x, 0f),
                size = Size(w, size.height),
            )
            // Bars fill upward from the bottom edge, so the top of the fill sits at height − h.
            val h = size.height * pct
            // These cut-offs (99.5 and 95) differ from successTone's 99 and 95. A 99.2% bar is
            // therefore amber while the text for the same rate uses traceColor(1).
            val c = if (sp.successRate >= 99.5) Color(0xFF2E8E6E) else if (sp.successRate >= 95.0) AlertAmber else FaultRed
            drawRect(color = c, topLeft = Offset(x, size.height - h), size = Size(w, h))
        }
    }
}

// —— 实时性能单元：数值在上、标签在下 ——
@Composable
private fun PerfCell(label: String, value: String, tone: Color) {
    // The value is placed above the label here, the reverse of MiniStat's order.
    Column {
        Text(
            value, color = tone,
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
            maxLines = 1,
        )
        Spacer(Modifier.height(2.dp))
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}

// 吞吐：≥80 安全，≥30 承压，否则危险。
internal fun tpsTone(tps: Double): Color = when {
    // The non-positive case is checked first, so zero throughput shows amber rather than red. For
    // example, 45 gives Copper and 12 gives FaultRed.
    tps <= 0 -> AlertAmber; tps >= 80 -> traceColor(1); tps >= 30 -> Copper; else -> FaultRed
}
// 延迟：≤5s 安全，≤15s 承压，否则危险。
internal fun latencyTone(ms: Double): Color = when {
    // Zero or negative latency is amber. For example, 3200 ms gives traceColor(1), 9000 ms gives
    // Copper and 20000 ms gives FaultRed.
    ms <= 0 -> AlertAmber; ms <= 5000 -> traceColor(1); ms <= 15000 -> Copper; else -> FaultRed
}
/**
 * The rate is a percent. For example, 99.3 gives traceColor(1), 97 gives Copper, 90 gives FaultRed
 * and 0 gives amber.
 */
internal fun successTone(rate: Double): Color = when {
    rate <= 0 -> AlertAmber; rate >= 99 -> traceColor(1); rate >= 95 -> Copper; else -> FaultRed
}
/**
 * The threshold is checked before rounding, so 1530 gives "1.5 s", 820 gives "820 ms" and 999.6
 * gives "1000 ms". Locale.US fixes the decimal separator as a dot.
 */
internal fun formatLatency(ms: Double): String =
    if (ms >= 1000) String.format(java.util.Locale.US, "%.1f s", ms / 1000.0)
    else String.format(java.util.Locale.US, "%.0f ms", ms)
