/*
 * Bottom-bar tabs, each pairing a display label with an outlined Material icon.
 */
package net.ixlevia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Egg
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.SettingsEthernet
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.ui.graphics.vector.ImageVector

// 底栏 tab:标签与图标。
enum class Tab(val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets each constant's ordinal and the order of entries, so moving a
     * constant changes both.
     */
    Market("模型", Icons.Outlined.Tune),
    Console("控制台", Icons.Outlined.Dashboard),
    Egg("鸡蛋", Icons.Outlined.Egg),
    Notify("通知", Icons.Outlined.NotificationsNone),
    Admin("管理", Icons.Outlined.SettingsEthernet),
}
