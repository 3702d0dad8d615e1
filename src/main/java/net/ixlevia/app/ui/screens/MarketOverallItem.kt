/*
 * Lays out one summary row for a PerfPoint: a caption, then success rate and average latency on
 * the left, and average throughput pushed to the right edge. Each number is colored by its own
 * tone function and set in the numeric font family.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.PerfPoint
import net.ixlevia.app.ui.theme.NumericStyle

/**
 * Lazy-list item for the site-wide summary row; it depends only on overall.
 */
@Composable
internal fun LazyItemScope.PerfOverview(
    overall: PerfPoint,
) {
        Spacer(Modifier.height(10.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "近 24 小时全站",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.width(12.dp))
            // Locale.US keeps a dot as the decimal separator whatever the device locale, and %%
            // prints a literal percent sign, so 98.5 becomes 98.50%.
            Text(
                "成功率 " + String.format(Locale.US, "%.2f%%", overall.successRate),
                color = successTone(overall.successRate),
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                formatLatency(overall.avgLatencyMs),
                color = latencyTone(overall.avgLatencyMs),
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
            )
            // The weighted spacer takes all leftover width, which keeps the throughput text flush
            // right however long the other labels are.
            Spacer(Modifier.weight(1f))
            // Throughput goes through the same Fmt.price formatter used for prices before the
            // tok/s suffix is added.
            Text(
                Fmt.price(overall.avgTps) + " tok/s",
                color = tpsTone(overall.avgTps),
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
            )
        }
}
