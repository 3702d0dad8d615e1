/*
 * Renders a subscription section inside a lazy list item: a header, then one card per active
 * subscription or an empty-state note, then a row of billing-preference choices with a hint below.
 * All data comes from ui.subscription. Tapping a choice calls onBillingPref with that option's
 * key. SubscriptionCardContent fills each card with the plan id, a status tag, used and total
 * amounts formatted through money, a progress bar, and the expiry and reset times.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.UserSubscription
import net.ixlevia.app.ui.components.LeafCard
import net.ixlevia.app.ui.components.PillTag

@Composable
internal fun LazyItemScope.SubscriptionBlock(
    ui: AccountUi,
    money: (Double) -> String,
    onBillingPref: (String) -> Unit,
) {
        Spacer(Modifier.height(18.dp))
        Text("我的订阅", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(6.dp))
        Column(Modifier.padding(horizontal = 20.dp)) {
            // A null subscription object and a null list both become an empty list, so either case
            // shows the empty-state text instead of cards.
            val subscriptions = ui.subscription?.subscriptions?.map { it.subscription } ?: emptyList()
            if (subscriptions.isEmpty()) {
                Text("当前没有生效中的订阅,所有消耗按余额结算。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            } else {
                subscriptions.forEach { s ->
                    LeafCard(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        SubscriptionCardContent(s, money)
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            Text("计费偏好", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                // Each BillingOption entry gets an equal-width box through weight(1f), and only
                // the entry whose key equals billingPreference is highlighted. A null or unmatched
                // preference highlights none.
                BillingOption.entries.forEach { option ->
                    val selected = ui.subscription?.billingPreference == option.key
                    // Clicks are disabled whenever ui.busy is true, so no preference change can be
                    // sent while it is set.
                    Box(Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
                        .clickable(enabled = !ui.busy) { onBillingPref(option.key) }
                        .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center) {
                        Text(option.label,
                            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            // The hint belongs to the option matching the current preference. When the preference
            // is null or matches no entry, the fixed fallback text is shown instead.
            Text(BillingOption.entries.firstOrNull { it.key == ui.subscription?.billingPreference }?.hint
                  ?: "有订阅额度时优先扣订阅,扣完再走余额。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
        }
}

/** 一条生效中的订阅：套餐、状态、用量与到期 / 重置时间。 */
@Composable
internal fun SubscriptionCardContent(s: UserSubscription, money: (Double) -> String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("套餐 #${s.planId}", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        if (s.status.isNotBlank()) PillTag(s.status, MaterialTheme.colorScheme.primary)
    }
    Spacer(Modifier.height(6.dp))
    // Both amounts are converted to Double so the same money formatter handles them.
    Text("已用 ${money(s.amountUsed.toDouble())} / ${money(s.amountTotal.toDouble())}", style = MaterialTheme.typography.labelMedium)
    // The bar is skipped when amountTotal is zero or negative, which avoids dividing by zero. The
    // ratio is clamped to 0..1, so 150 used of 100 total shows a full bar rather than overflowing.
    if (s.amountTotal > 0) LinearProgressIndicator(
        progress = { (s.amountUsed.toFloat() / s.amountTotal).coerceIn(0f, 1f) },
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
    )
    // Only positive timestamps produce a part. If both are zero the line is empty, and if both are
    // present they are joined by " · ".
    Text(
        listOfNotNull(
            s.endTime.takeIf { it > 0 }?.let { "到期 ${Fmt.day(it)}" },
            s.nextResetTime.takeIf { it > 0 }?.let { "下次重置 ${Fmt.stamp(it)}" },
        ).joinToString(" · "),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
