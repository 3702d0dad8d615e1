package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.LeafApplication
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.LogDto
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.LeafCard
import net.ixlevia.app.ui.components.Metric
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.AuroraBlue
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.NumericStyle
import net.ixlevia.app.ui.theme.traceColor

/**
 * 控制台(已登录):头部余额、快捷入口、root 的发公告入口、API 地址、最近请求。
 */
@Composable
fun ConsoleScreen(
    ui: ConsoleUi,
    money: (Double) -> String,
    onTokens: () -> Unit,
    onTopUp: () -> Unit = NoOpTopUp,
    onSubscription: () -> Unit = NoOpSubscription,
    onUsage: () -> Unit = NoOpUsage,
    onChat: () -> Unit = NoOpChat,
    onCheckin: () -> Unit = NoOpCheckin,
    onAccount: () -> Unit = NoOpAccount,
    onSettings: () -> Unit = NoOpSettings,
    /** 非空才显示发公告入口(调用方只对 role ≥ 100 传)。 */
    onAdmin: (() -> Unit)? = null,
    onCopy: (String, String) -> Unit = NoOpCopy,
    onReload: () -> Unit,
    onShowLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item { ConsoleScreenHeaderItem(ui, money, onAccount, onSettings) }
        item { Spacer(Modifier.height(16.dp)); ConsoleScreenQuickActionsItem(onTokens, onTopUp, onSubscription, onUsage, onChat, onCheckin, onAccount) }
        if (onAdmin != null) item {
            Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 10.dp)) {
                QuickAction("发布公告", Icons.Outlined.Campaign, Modifier.weight(1f), onAdmin)
            }
        }
        if (ui.state is Load.Failed) item {
            consoleScreenErrorItem(ui, onReload)
            // 一次都没读到用户(会话多半失效):给重新登录的入口。
            if (ui.user == null) TextButton(onShowLogin, Modifier.fillMaxWidth()) { Text("登录") }
        }
        item { consoleScreenApiAddressItem(onCopy) }
        item {
            Spacer(Modifier.height(16.dp)); Text("最近请求", Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall); Spacer(Modifier.height(6.dp))
            consoleScreenRecentLogsItem(ui, money)
        }
    }
}

/** 标题 + 账号/设置入口 + 余额卡(余额、今日消耗与请求数、生效中的套餐)。 */
@Composable
internal fun ConsoleHeader(ui: ConsoleUi, money: (Double) -> String, onAccount: () -> Unit, onSettings: () -> Unit) {
    val u = ui.user
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("控制台", style = MaterialTheme.typography.headlineMedium)
                // 显示名为空时用用户名。
                Text(u?.displayName?.ifBlank { null } ?: u?.username.orEmpty(), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            IconButton(onAccount) { Icon(Icons.Outlined.Person, "账号") }
            IconButton(onSettings) { Icon(Icons.Outlined.Settings, "设置") }
        }
        Spacer(Modifier.height(12.dp))
        LeafCard(Modifier.fillMaxWidth()) {
            Text("余额", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(money(u?.quota ?: 0.0), style = MaterialTheme.typography.headlineMedium.merge(NumericStyle))
            Spacer(Modifier.height(12.dp))
            Row {
                Metric(money(ui.todayQuota), "今日消耗", Copper)
                Spacer(Modifier.width(28.dp))
                Metric("${ui.todayRequests}", "今日请求", AuroraBlue)
            }
            if (ui.planTitle.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                PillTag("订阅 · ${ui.planTitle}", traceColor(1))
            }
        }
    }
}

@Composable
internal fun QuickAction(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface).clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(6.dp))
        Text(label, style = MaterialTheme.typography.labelMedium, maxLines = 1)
    }
}

/** 站点地址(App 自己的 ApiClient.baseUrl)与 OpenAI 兼容的 /v1,点一行复制。 */
@Composable
internal fun AddressCardContent(onCopy: (String, String) -> Unit) {
    val context = LocalContext.current
    val base = remember(context) { (context.applicationContext as LeafApplication).api.baseUrl }
    listOf(base, "$base/v1").forEachIndexed { i, addr ->
        if (i > 0) HairlineDivider()
        Row(Modifier.fillMaxWidth().clickable { onCopy(addr, "接口地址") }.padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(addr, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall.merge(NumericStyle), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Icon(Icons.Outlined.ContentCopy, "复制", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
        }
    }
}

/** 一条请求:模型、令牌 · 时间 · 输入/输出 tokens · 用时,右侧扣费。 */
@Composable
internal fun LogRow(log: LogDto, money: (Double) -> String, divider: Boolean) {
    if (divider) HairlineDivider()
    Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(log.modelName.ifBlank { "—" }, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                "${log.tokenName.ifBlank { "—" }} · ${Fmt.ago(log.createdAt)} · ${log.promptTokens}/${log.completionTokens} tokens · ${log.useTime}s",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(money(log.quota), style = MaterialTheme.typography.labelMedium.merge(NumericStyle), color = Copper)
    }
}
