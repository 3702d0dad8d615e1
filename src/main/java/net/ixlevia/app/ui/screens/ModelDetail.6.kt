package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.ixlevia.app.data.PerfSeriesPoint
import net.ixlevia.app.ui.theme.NumericStyle

// Labels for the first, middle and last points of the series (timestamps in seconds)
@Composable
private fun TimeAxis(series: List<PerfSeriesPoint>) {
    // An empty series would make lastIndex -1, so nothing is laid out at all.
    if (series.isEmpty()) return
    val fmt = SimpleDateFormat("HH:mm", Locale.CHINA)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 50.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // distinct() stops a short series repeating a label: size 1 gives [0, 0, 0] → [0], size 2
        // gives [0, 1, 1] → [0, 1], and size 5 gives [0, 2, 4].
        val idxs = listOf(0, series.size / 2, series.lastIndex).distinct()
        idxs.forEach { i ->
            val pt = series.getOrNull(i) ?: return@forEach
            // Date takes milliseconds, so the seconds timestamp is scaled by 1000. The time is
            // shown in the device's default time zone.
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
        // A null tone falls back to onSurface, and the value is kept to a single line.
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
