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
    // Keyed on the model name, so opening a different model resets the view to Overview while
    // recompositions of the same model keep the chosen tab.
    var tab by remember(model.modelName) { mutableStateOf(DetailTab.Overview) }
    val vendorName = Pricing.vendorName(model, vendors)
    val inPrice = Pricing.inputPerMillion(model, groupRatio, selectedGroup, rate)
    val outPrice = Pricing.outputPerMillion(model, groupRatio, selectedGroup, rate)
    val cacheReadPrice = Pricing.cacheReadPerMillion(model, groupRatio, selectedGroup, rate)
    val flatPrice = Pricing.perRequest(model, groupRatio, selectedGroup, rate)
    val isFlat = Pricing.isRequestBilled(model)
    val isDynamic = Pricing.isDynamic(model)

    // 切到性能页时，按需拉取详情。
    LaunchedEffect(tab) {
        // Runs only when the tab changes. If detail later arrives empty or loading ends without a
        // result, no new request is made until the user leaves and re-enters Perf.
        if (tab == DetailTab.Perf && detail == null && !detailLoading) onRequestDetail()
    }

    // The height cap bounds the scroll area, so content taller than 620dp scrolls. Padding comes
    // after verticalScroll, so it scrolls with the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = 620.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight gives the name only the width left after the pill, so a long name wraps or
            // truncates instead of pushing the tag off screen.
            Text(
                model.modelName,
                modifier = Modifier.weight(1f),
                maxLines = 2,
                style = MaterialTheme.typography.titleLarge,
            )
            if (isDynamic) {
                Spacer(Modifier.width(8.dp))
                PillTag("动态计费", Copper)
            }
        }

        // 性能摘要：TPS · 平均延迟 · 成功率。
        if (perf != null && (perf.avgTps > 0.0 || perf.successRate > 0.0)) {
            Spacer(Modifier.height(12.dp))
            // The summary shows only when TPS or success rate is non-zero; a latency value alone
            // does not make it appear.
            Row(verticalAlignment = Alignment.Top) {
                SummaryCell("TPS", Fmt.price(perf.avgTps) + " t/s", Modifier.weight(1f))
                SummaryCell("平均延迟", formatLatency(perf.avgLatencyMs), Modifier.weight(1f))
                // Locale.US forces a dot decimal separator on any device locale. The rate is shown
                // as given, so 99.5 renders as "99.50%".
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
            // Tabs appear in enum declaration order, each with an equal share of the width.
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
