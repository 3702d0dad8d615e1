/*
 * Shows the notification settings: three on/off toggles plus a low-balance threshold slider.
 * NotificationSection supplies the section title and card frame, and
 * NotificationSettingsCardContent draws the card body, so the same body can be placed in another
 * container. All values come from SettingsUi and all changes go out through the four callbacks;
 * the threshold callback is wrapped in a LowBalanceThresholdChange held with remember.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.ui.components.LeafCard

@Composable
internal fun NotificationSection(
    ui: SettingsUi,
    onNotifyAnnouncement: (Boolean) -> Unit,
    onNotifyUpdate: (Boolean) -> Unit,
    onNotifyLowBalance: (Boolean) -> Unit,
    onLowBalanceThreshold: (Float) -> Unit,
) {
    SectionTitle("通知")
    Column(Modifier.padding(horizontal = 20.dp)) {
        LeafCard(Modifier.fillMaxWidth()) {
            // Only frames the content; each callback is passed through unchanged, so behaviour is
            // identical wherever the body is reused.
            NotificationSettingsCardContent(ui, onNotifyAnnouncement, onNotifyUpdate, onNotifyLowBalance, onLowBalanceThreshold)
        }
    }
}

/** 通知卡片的内容：三个开关与余额阈值（SystemNotificationItemContent 也用它）。 */
@Composable
internal fun NotificationSettingsCardContent(
    ui: SettingsUi,
    onNotifyAnnouncement: (Boolean) -> Unit,
    onNotifyUpdate: (Boolean) -> Unit,
    onNotifyLowBalance: (Boolean) -> Unit,
    onLowBalanceThreshold: (Float) -> Unit,
) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Notifications, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(9.dp))
                Text("通知", style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(4.dp))
            Text(
                "关掉之后 App 不再往系统通知栏推东西,但通知页里仍然能看到记录。",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            ToggleRow("公告提醒", "站点发新公告时提醒", ui.notifyAnnouncement, onNotifyAnnouncement)
            ToggleRow("版本更新", "有新版本可下载时提醒", ui.notifyUpdate, onNotifyUpdate)
            ToggleRow("余额不足", "余额低于阈值时提醒", ui.notifyLowBalance, onNotifyLowBalance)
            // The threshold text and slider appear only while the low-balance toggle is on;
            // turning it off removes them but leaves the stored threshold untouched.
            if (ui.notifyLowBalance) {
                Spacer(Modifier.height(8.dp))
                // The Float threshold is widened to Double only for display through Fmt.price.
                Text("提醒阈值:${Fmt.price(ui.lowBalanceThreshold.toDouble())} 元", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Keyed on the callback, so the same wrapper instance is reused across
                // recompositions and is rebuilt only when a different callback is passed in.
                val onThresholdChange = remember(onLowBalanceThreshold) { LowBalanceThresholdChange(onLowBalanceThreshold) }
                // Nineteen steps between 1 and 100 give 21 snap points spaced (100 - 1) / 20 =
                // 4.95 apart, so the values are 1, 5.95, 10.9 and so on up to 100.
                Slider(value = ui.lowBalanceThreshold, onValueChange = onThresholdChange, valueRange = 1f..100f, steps = 19)
            }
}
