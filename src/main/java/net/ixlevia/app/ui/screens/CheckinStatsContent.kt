/*
 * Renders the body of the stats card: the number of check-in days, a divider, and the total quota
 * formatted by the caller's money function. The class holds both values and exposes a composable
 * invoke, so callers construct it and call it inline.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.CheckinPayloadStats
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.Metric

/** 签到统计卡内容: 本月已签到天数和本月累计额度。 */
internal class CheckinStatsContent(
  private val stats: CheckinPayloadStats?,
  private val money: (Double) -> String,
) {
  @Composable
  operator fun invoke() {
    // A null stats object falls back to 0 and 0.0, so the card shows zeros.
    Metric(
      Fmt.int(stats?.totalCheckins ?: 0),
      "本月已签到天数",
      color = MaterialTheme.colorScheme.primary,
    )
    Spacer(Modifier.height(10.dp))
    HairlineDivider()
    Spacer(Modifier.height(10.dp))
    Text(
      "本月累计 ${money(stats?.totalQuota ?: 0.0)}",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
