/*
 * Renders the admin dashboard as one lazy list with a header of site-wide metrics, an optional
 * loading or error block, three shortcut buttons, a channel card and a footer summarizing
 * redemption codes. All displayed data comes from a single AdminUi value, and every action is a
 * callback passed down from AdminScreen, so these composables hold no state of their own. Only the
 * loading and error items depend on ui.state; the header, menu, channel card and footer are always
 * emitted and show whatever values AdminUi currently holds.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.Load
import net.ixlevia.app.ui.components.ErrorBlock
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.components.Metric
import net.ixlevia.app.ui.components.PanelCard
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.NumericStyle

/**
 * The three navigation callbacks default to no-ops, so the screen can be shown without wiring
 * them. Only onRetry must be supplied, because the error item calls it.
 */
@Composable
fun AdminScreen(
    ui: AdminUi,
    onUsers: () -> Unit = {},
    onRedemptions: () -> Unit = {},
    onChannels: () -> Unit = {},
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Adds 96 dp of empty space after the footer, so the last item can scroll well clear of the
    // bottom edge.
    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 96.dp)) {
        item { AdminHeader(ui) }
        // Loading is matched by equality while Failed is matched by type, so any Failed instance
        // adds the error card. Both blocks sit between the header and the menu.
        if (ui.state == Load.Loading) item { LoadingIndicator() }
        if (ui.state is Load.Failed) item { ErrorCard(ui, onRetry) }
        item { AdminMenu(onChannels, onUsers, onRedemptions) }
        item { ChannelsSection(ui, onChannels) }
        item { AdminFooter(ui) }
    }
}

@Composable
private fun AdminShortcut(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so its weight sets the width. Clip comes before
    // background and clickable, so the fill and the touch ripple follow the 11 dp corners.
    // Clickable comes before padding, so the whole padded area responds to taps.
    Row(
        modifier
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(17.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Text(label, maxLines = 1, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun ChannelRow(channel: ChannelDto, money: (Double) -> String, showDivider: Boolean = false) {
    // Status 1 maps to online in the primary color and 2 to manually disabled in grey. Any other
    // value, including 0 or an unknown code, falls to automatically disabled in amber.
    val statusColor = when (channel.status) { 1 -> MaterialTheme.colorScheme.primary; 2 -> Color(0xFF7A8797); else -> AlertAmber }
    val statusText = when (channel.status) { 1 -> "在线"; 2 -> "手动停用"; else -> "自动禁用" }
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
        if (showDivider) HairlineDivider()
        Row(Modifier.fillMaxWidth().padding(vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(statusColor))
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                Text(channel.name, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(3.dp))
                // The subtitle is built from optional parts. For example, id 7, group "default"
                // and responseTime 320 give "ID 7 · default · 320ms". A blank group or a response
                // time of 0 or less is omitted, which leaves just "ID 7".
                Text("ID ${channel.id}${if (channel.group.isNotBlank()) " · ${channel.group}" else ""}${if (channel.responseTime > 0) " · ${channel.responseTime}ms" else ""}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(statusText, color = statusColor, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(3.dp))
                // The used quota is formatted by the caller's money function, so currency and
                // precision are decided outside this row.
                Text(money(channel.usedQuota), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall.copy(fontFamily = NumericStyle.fontFamily))
            }
        }
    }
}

/** 渠道卡：标题行带「管理」入口，卡里是前 25 个渠道。 */
@Composable
private fun LazyItemScope.ChannelsSection(ui: AdminUi, onManage: () -> Unit) {
    // The title row and AdminChannelsItem are emitted into the same lazy item, so they scroll as
    // one unit. The Manage button fires the same onChannels callback as the menu shortcut.
    Row(Modifier.fillMaxWidth().padding(start = 24.dp, end = 12.dp, top = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("渠道", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        TextButton(onClick = onManage) { Text("管理") }
    }
    AdminChannelsItem(ui)
}

@Composable
private fun AdminFooter(ui: AdminUi) {
    // The footer counts every redemption and treats status 1 as unused. For example, statuses [1,
    // 1, 2] give "3 个(未用 2)". With an empty list it reads 0 and 0.
    Text(
        "兑换码 ${ui.redemptions.size} 个(未用 ${ui.redemptions.count { it.status == 1 }}) · 其余设置请到网页端管理后台",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 18.dp),
    )
}

/** 标题与全站数字：在线渠道、用户数、今日消耗与请求。 */
@Composable
private fun AdminHeader(ui: AdminUi) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
        Text("管理", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(10.dp))
        PanelCard(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Shows enabled over total, for example "12/15". Spend goes through ui.money, the
                // same formatter that ChannelRow receives, while requests are shown as a raw
                // number.
                Metric("${ui.enabledCount}/${ui.channelTotal}", "在线渠道", MaterialTheme.colorScheme.primary)
                Metric("${ui.userTotal}", "用户", MaterialTheme.colorScheme.onSurface)
                Metric(ui.money(ui.siteSpend), "今日消耗", MaterialTheme.colorScheme.onSurface)
                Metric("${ui.siteRequests}", "今日请求", MaterialTheme.colorScheme.onSurface)
            }
        }
    }
}

/**
 * A thin wrapper that gives the list's loading item a name.
 */
@Composable
private fun LoadingIndicator() = LoadingBlock()

/**
 * Forwards ui.error to ErrorBlock together with the retry callback.
 */
@Composable
private fun ErrorCard(ui: AdminUi, onRetry: () -> Unit) = ErrorBlock(ui.error, onRetry)

@Composable
private fun AdminMenu(onChannels: () -> Unit, onUsers: () -> Unit, onRedemptions: () -> Unit) {
    // Each shortcut gets weight 1f, so the three share the row width equally with 8 dp gaps
    // between them.
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AdminShortcut("用户", Icons.Outlined.People, Modifier.weight(1f), onUsers)
        AdminShortcut("兑换码", Icons.Outlined.Redeem, Modifier.weight(1f), onRedemptions)
        AdminShortcut("渠道", Icons.Outlined.Dns, Modifier.weight(1f), onChannels)
    }
}
