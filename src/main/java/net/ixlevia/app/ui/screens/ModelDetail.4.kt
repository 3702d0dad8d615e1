package net.ixlevia.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.PerfSeriesPoint
import net.ixlevia.app.ui.theme.traceColor

// Latency chart: a column of axis labels beside a line chart of the series points.
// Each point uses its time to first token when positive, otherwise its average latency.
@Composable
private fun LatencyChart(series: List<PerfSeriesPoint>, modifier: Modifier = Modifier) {
    val values = series.map { it.avgTtftMs.takeIf { ttft -> ttft > 0 } ?: it.avgLatencyMs }
    // Floored at 1.0 so the division below never hits zero; an empty or all-zero series still gets
    // a 0–1 scale.
    val peak = (values.maxOrNull() ?: 1.0).coerceAtLeast(1.0)
    val accent = traceColor(0)
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Same 104dp height as the canvas, so SpaceBetween lines labels up with the grid lines at
        // 0, .5 and 1.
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
            listOf(0f, .5f, 1f).forEach { y ->
                drawLine(
                    Color(0xFF8FA1B3).copy(alpha = .18f),
                    Offset(0f, size.height * y),
                    Offset(size.width, size.height * y),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            // With fewer than two points, stepX would divide by zero, so only the grid is drawn.
            if (values.size < 2) return@Canvas
            val stepX = size.width / (values.size - 1)
            // Canvas y grows downward, so values are flipped: peak 200, value 50, height 104px
            // gives y = 78.
            val points = values.mapIndexed { index, value ->
                Offset(index * stepX, size.height - (value / peak).toFloat() * size.height)
            }
            val path = Path().apply {
                moveTo(points.first().x, points.first().y)
                points.drop(1).forEach { lineTo(it.x, it.y) }
            }
            drawPath(path, accent, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            // Markers go on every fourth point plus the last. The white disc is drawn first so the
            // smaller accent dot leaves a ring.
            points.forEachIndexed { index, point ->
                if (index % 4 == 0 || index == points.lastIndex) {
                    drawCircle(Color.White, radius = 3.dp.toPx(), center = point)
                    drawCircle(accent, radius = 1.8.dp.toPx(), center = point)
                }
            }
        }
    }
}
