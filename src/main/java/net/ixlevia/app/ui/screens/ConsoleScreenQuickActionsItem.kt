/*
 * Lazy list item that lays out seven quick-action buttons in two full-width rows, three in the
 * first and four in the second, each wired to one of the callbacks passed in. Every QuickAction
 * gets weight 1f, so the actions in a row share its width equally. Both rows use the same padding
 * and spacing.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ConsoleScreenQuickActionsItem(
    onTokens: () -> Unit,
    onTopUp: () -> Unit,
    onSubscription: () -> Unit,
    onUsage: () -> Unit,
    onChat: () -> Unit,
    onCheckin: () -> Unit,
    onAccount: () -> Unit,
) {
        // With 20dp side padding and 10dp gaps, a 400dp row leaves 360dp, so each of these three
        // actions is (360 − 20) / 3 ≈ 113dp wide.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Arguments go in the order label, icon, modifier, callback; weight comes from
            // RowScope, so this call must stay inside the Row.
            QuickAction("令牌", Icons.Outlined.Key, Modifier.weight(1f), onTokens)
            QuickAction("充值", Icons.Outlined.Bolt, Modifier.weight(1f), onTopUp)
            QuickAction("订阅", Icons.Outlined.Receipt, Modifier.weight(1f), onSubscription)
        }
        // The spacer height matches the 10dp gap between actions within a row.
        Spacer(Modifier.height(10.dp))
        // Same padding and spacing as the first row but with four weighted actions: a 400dp row
        // gives (360 − 30) / 4 = 82.5dp each, narrower than above.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            QuickAction("用量", Icons.Outlined.BarChart, Modifier.weight(1f), onUsage)
            QuickAction("对话", Icons.Outlined.ChatBubbleOutline, Modifier.weight(1f), onChat)
            QuickAction("签到", Icons.Outlined.EventAvailable, Modifier.weight(1f), onCheckin)
            QuickAction("账号", Icons.Outlined.Person, Modifier.weight(1f), onAccount)
        }
    }
