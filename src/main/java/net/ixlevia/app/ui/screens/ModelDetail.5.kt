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

// Draws the availability chart: a column of percentage labels beside a canvas
// with grid lines, a success-rate path and markers.
@Composable
private fun AvailabilityChart(series: List<PerfSeriesPoint>, modifier: Modifier = Modifier) {
    val green = Color(0xFF2E8E6E)
    val values = listOf(100f, 99f, 98f, 97f, 96f, 95f)
    Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The column matches the canvas height, so the labels span the same range as the grid.
        Column(Modifier.width(50.dp).height(108.dp), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start) {
            values.forEach { Text("${it.toInt()}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) }
        }
        Canvas(Modifier.weight(1f).height(108.dp)) {
            // The grid runs from 100 at the top (y = 0) to 95 at the bottom edge.
            values.forEach { value ->
                val y = size.height * ((100f - value) / 5f)
                drawLine(Color(0xFF8FA1B3).copy(alpha = 0.16f), Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
            }
            // With fewer than two points there is no line to draw. This also keeps xStep from
            // dividing by zero.
            if (series.size < 2) return@Canvas
            val xStep = size.width / (series.size - 1)
            // Success rates are clamped to 95–100, so a lower value sits on the bottom edge
            // instead of leaving the canvas. For example, 97.5 maps to half the height.
            val points = series.mapIndexed { index, point ->
                val y = size.height * ((100.0 - point.successRate.coerceIn(95.0, 100.0)) / 5.0).toFloat()
                Offset(index * xStep, y)
            }
            val path = Path()
            path.moveTo(points.first().x, points.first().y)
            points.drop(1).forEach { path.lineTo(it.x, it.y) }
            drawPath(path, green, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            // Only points below 99.5 get a marker. The white circle is drawn first as a halo under
            // the smaller green dot.
            points.forEachIndexed { index, point ->
                if (series[index].successRate < 99.5) {
                    drawCircle(Color.White, radius = 3.2f.dp.toPx(), center = point)
                    drawCircle(green, radius = 2.dp.toPx(), center = point)
                }
            }
        }
    }
}
