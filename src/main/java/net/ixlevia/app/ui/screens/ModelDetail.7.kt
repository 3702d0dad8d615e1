package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.FaultRed
import net.ixlevia.app.ui.theme.NumericStyle

// Price tile: a small muted label above a single-line value in the Copper tone,
// on a rounded, translucent surfaceVariant background.
@Composable
private fun PriceTile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(4.dp))
        // One line with the default overflow, so a long price is clipped with no ellipsis.
        Text(
            value,
            color = Copper,
            maxLines = 1,
            style = NumericStyle.copy(fontSize = MaterialTheme.typography.titleLarge.fontSize),
        )
    }
}

@Composable
private fun InfoRow(label: String, value: String, mono: Boolean = false, maxLines: Int = 1) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Fixed-width label column.
        Text(label, modifier = Modifier.width(66.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Weight takes the width left after the 66 dp label, so long values wrap within it.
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
    // Whole seconds only: 1500 ms rounds to "2s".
    ms >= 1000 -> String.format(java.util.Locale.US, "%.0fs", ms / 1000.0)
    // Values under 0.5 ms still print as "0ms", unlike an exact zero.
    ms > 0 -> String.format(java.util.Locale.US, "%.0fms", ms)
    else -> "0"
}
// Latency label: seconds with two decimals from 1000 ms up, whole milliseconds below, a dash when there is none.
private fun formatLatency(ms: Double): String = when {
    // Locale.US keeps the decimal point regardless of device locale; 1234 ms gives "1.23s". Just
    // under 1000, 999.6 ms rounds to "1000ms".
    ms >= 1000 -> String.format(java.util.Locale.US, "%.2fs", ms / 1000.0)
    // Negative or NaN input fails both tests and shows the dash.
    ms > 0 -> String.format(java.util.Locale.US, "%.0fms", ms)
    else -> "—"
}
// Cell tone for a success rate: amber when there is no rate, green ≥99, amber 95–99, red <95.
private fun successTone(rate: Double): Color = when {
    // Check this first: a rate of zero or below means no data and stays amber instead of falling
    // through to red. The scale is 0–100, so a fraction like 0.99 lands in red.
    rate <= 0 -> AlertAmber
    rate >= 99 -> Color(0xFF2E8E6E)
    rate >= 95 -> AlertAmber
    else -> FaultRed
}
