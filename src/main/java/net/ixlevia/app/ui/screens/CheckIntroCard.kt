/*
 * Lays out the top of the check-in screen: a stats card, an optional Turnstile challenge, the
 * check-in button, and the heading for the records. The Turnstile block is shown only when
 * needsTurnstile is true and done is false. Tokens go to onTurnstileToken, expiry sends an empty
 * string through that same callback, and errors go to onTurnstileError. The button label and
 * enabled state depend on done and on payload.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.CheckinPayloadStats
import net.ixlevia.app.ui.components.LeafButton
import net.ixlevia.app.ui.components.LeafCard

/**
 * 单条签到项 —— 统计卡、人机校验、签到按钮和签到记录标题。
 */
@Composable
internal fun CheckIntroCard(
  needsTurnstile: Boolean,
  done: Boolean,
  turnstileKey: Int,
  siteBaseUrl: String,
  siteKey: String,
  onTurnstileToken: (String) -> Unit,
  onTurnstileError: (String) -> Unit,
  payload: CheckinPayload?,
  onCheckin: () -> Unit,
  stats: CheckinPayloadStats?,
  money: (Double) -> String,
) {
    Column(
      modifier = Modifier.padding(horizontal = 20.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // A fresh CheckinStatsContent is built on each recomposition and called at once, so the card
      // always uses the current stats and money.
      LeafCard(Modifier.fillMaxWidth()) { CheckinStatsContent(stats, money)() }
      Spacer(Modifier.height(14.dp))

      // 需要人机校验且今天还没签到时显示 Turnstile。
      if (needsTurnstile && !done) {
        Text(
          "签到需要完成人机校验",
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(6.dp))
        // turnstileKey 变化时重建 TurnstileBox。
        key(turnstileKey) {
          // 稳定的空令牌回调, 只在 onTurnstileToken 变化时重建。
          val expiredCb = remember(onTurnstileToken) { EmptyTurnstileToken(onTurnstileToken) }
          // Expiry reports "" through onTurnstileToken, so the caller gets an empty token on the
          // same path as a real one.
          TurnstileBox(
            siteBaseUrl = siteBaseUrl,
            siteKey = siteKey,
            onToken = onTurnstileToken,
            onExpired = expiredCb,
            onError = onTurnstileError,
          )
        }
        Spacer(Modifier.height(10.dp))
      }
      // 签到按钮: 已签过、payload 缺失或 `enabled: false` 时禁用。
      LeafButton(
        text = if (done) "今天已经签过了" else "签到",
        enabled = !done && payload != null && payload!!.enabled,
        onClick = onCheckin,
      )
      // 服务端给了 payload 但签到停用时说明原因。
      if (payload != null && !payload!!.enabled) {
        // This note appears only for a payload that is present but disabled. With a null payload
        // the button is disabled and no reason is shown.
        Spacer(Modifier.height(10.dp))
        Text(
          "这个站点没开签到功能",
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall,
        )
      }
      // The records heading is always shown, whatever the values of done and payload.
      Spacer(Modifier.height(20.dp))
      Text(
        "签到记录",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
    }
}
