/*
 * Shows a small heading, then one bar row per model: each row is scaled against the highest cost
 * in the list and colored by its position.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.Triple

import net.ixlevia.app.data.Fmt
import net.ixlevia.app.ui.components.BarRow
import net.ixlevia.app.ui.theme.traceColor

/**
 * Each Triple holds a model name, its cost and its call count. The money function formats cost,
 * which is widened from Float to Double first.
 */
@Composable
private fun LazyItemScope.UsageModelBars(
    byModel: List<Triple<String, Float, Int>>,
    money: (Double) -> String,
) {
    Spacer(Modifier.height(20.dp))
    // The 20dp horizontal padding matches the Column below, so the heading lines up with the bars.
    Text(
        text = "消耗最多的模型",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 20.dp),
    )
    Spacer(Modifier.height(6.dp))
    // Bars are scaled against the largest cost; throws if byModel is empty.
    val max = byModel.maxOf { it.second }
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The index picks the color, so list order decides each model's color. With costs 4 and 2,
        // both rows get maxValue 4.
        byModel.forEachIndexed { i, (name, cost, calls) ->
            BarRow(
                label = name,
                value = cost,
                maxValue = max,
                color = traceColor(i),
                trailing = "${money(cost.toDouble())} · ${Fmt.int(calls)} 次",
            )
        }
    }
}
