/*
 * Renders the free egg page as a column with a title bar, followed by either a loading block or a
 * scrolling list built from small private item composables. All data arrives as parameters and
 * every action leaves through callbacks, so the screen keeps no state of its own. The list shows
 * an optional error line, then either the empty-state pair or the info, status, upgrade and
 * refresh cards.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Egg
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.ui.components.EmptyState
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.components.PanelCard
import net.ixlevia.app.ui.theme.FaultRed
import net.ixlevia.app.ui.theme.NumericStyle

/**
 * 免费鸡蛋页：领取中显示加载；无蛋时给提示与刷新；有蛋时展示信息（可复制）、状态、升级入口与刷新。
 * 管理员在标题栏多一个「管理」入口。
 */
@Composable
fun FreeEggScreen(
    egg: FreeEgg?,
    loading: Boolean,
    error: String?,
    isAdmin: Boolean,
    money: (Double) -> String,
    onBack: () -> Unit,
    onCopy: (String, String) -> Unit,
    onRefresh: () -> Unit,
    onManage: () -> Unit,
    live: EggBilling? = null,
    liveCheckedAt: Long = 0L,
    modifier: Modifier = Modifier,
) {
    // The title bar sits outside the loading check, so back navigation stays available while
    // loading.
    Column(modifier = modifier.fillMaxSize()) {
        ScreenBar(title = "免费鸡蛋", onBack = onBack) {
            // The manage entry is only added for admins; other users get an empty trailing slot.
            if (isAdmin) TextButton(onClick = onManage) {
                Text("管理", style = TextStyle(fontWeight = FontWeight.SemiBold))
            }
        }

        if (loading) {
            LoadingBlock(label = "领取中")
            // Returning from the Column lambda skips the whole list, so while loading, neither the
            // error nor any egg data is shown.
            return@Column
        }

        LazyColumn(
            contentPadding = PaddingValues(bottom = 28.dp),
        ) {
            // The error item comes first and is added in both the empty and the egg branches.
            if (!error.isNullOrBlank()) {
                item { ErrorItem(error) }
            }
            if (egg == null) {
                // 无蛋：只给等待提示与刷新
                item { NoEggItem(isAdmin) }
                item { NoEggRefreshItem(onRefresh) }
                // Ends the list builder early so the info, status, upgrade and refresh items are
                // never added without an egg.
                return@LazyColumn
            }

            // 区块 1：鸡蛋信息（带复制）与实时状态分两个 item
            item { EggInfoItem(egg, onCopy) }
            // Live billing and its read time go to the status card, which falls back to the egg's
            // own figures when live is null.
            item { EggStatusItem(egg, live, money, liveCheckedAt) }

            // 区块 2：升级入口
            item { EggUpgradeItem() }

            // 区块 3：主操作
            item { EggRefreshItem(onRefresh) }
        }
    }
}

/** 信息行：固定窄标签 + 值。highlight 时值用数字样式与主色。 */
@Composable
internal fun EggRow(key: String, value: String, highlight: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The fixed 72dp label width makes values in consecutive rows start at the same x
        // position.
        Text(key, modifier = Modifier.width(72.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall)
        // Highlighted values keep NumericStyle but take their font size from titleMedium.
        Text(value,
            style = if (highlight) NumericStyle.copy(fontSize = MaterialTheme.typography.titleMedium.fontSize)
                    else MaterialTheme.typography.bodyMedium,
            color = if (highlight) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
    }
}

/** epoch秒 → "HH:mm:ss" */
internal fun clockText(epoch: Long): String = runCatching {
    // The input is epoch seconds and is multiplied by 1000 for Date's milliseconds, e.g. 90
    // becomes 90000 ms; any formatting failure yields an empty string.
    SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date(epoch * 1000L))
}.getOrDefault("")

/** 过期文案：负数 永久、0 未知、>0 具体时间 */
internal fun eggExpiryText(epoch: Long): String = when {
    epoch < 0 -> "永久有效"
    // Zero is treated as unknown and shown as a dash, and formatting failures fall back to the
    // same dash.
    epoch == 0L -> "—"
    else -> runCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(epoch * 1000L))
    }.getOrDefault("—")
}

/**
 * A single shared modifier, so every card gets the same full width and 20dp/6dp padding.
 */
private val CardPad = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp)

@Composable
private fun ErrorItem(error: String) {
    Text(error, color = FaultRed, style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
}

@Composable
private fun NoEggItem(isAdmin: Boolean) {
    // The hint text depends on isAdmin, pointing admins at the manage button.
    EmptyState(Icons.Outlined.Egg, "现在没有鸡蛋",
        if (isAdmin) "点右上角「管理」,从你的令牌里挑一枚放上来。" else "管理员放上新的鸡蛋后,这里就能看到。")
}

@Composable
private fun NoEggRefreshItem(onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        OutlinedButton(onClick = onRefresh) { EggRefreshLabel() }
    }
}

/** 名称、key（点复制）、有效期、可用模型。 */
@Composable
private fun EggInfoItem(egg: FreeEgg, onCopy: (String, String) -> Unit) {
    PanelCard(CardPad) {
        Text(egg.name.ifBlank { "免费鸡蛋" }, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the key take the remaining width and ellipsize, so the copy button
            // beside it is not pushed off screen.
            Text(egg.key, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace))
            // Copies the full key, not the truncated text shown, and passes a fixed label as the
            // second argument.
            TextButton(onClick = { onCopy(egg.key, "鸡蛋") }) { Text("复制") }
        }
        EggRow("有效期", eggExpiryText(egg.expiredTime))
        // An empty model list is shown as all models; otherwise names are joined with a comma and
        // space.
        EggRow("模型", if (egg.models.isEmpty()) "全部模型" else egg.models.joinToString(", "))
    }
}

/** 实时余额（带读取时间）；读不到时明确写「上架时的数值」。 */
@Composable
private fun EggStatusItem(egg: FreeEgg, live: EggBilling?, money: (Double) -> String, liveCheckedAt: Long) {
    PanelCard(CardPad) {
        // Live data takes precedence; for unlimited balances the used and total rows are left out.
        if (live != null) {
            EggRow("剩余", if (live.unlimited) "无限" else "${Fmt.price(live.remainYuan)} 元", highlight = true)
            if (!live.unlimited) {
                EggRow("已用", "${Fmt.price(live.usedYuan)} 元")
                EggRow("共", "${Fmt.price(live.totalYuan)} 元")
            }
            // liveCheckedAt is read as epoch seconds, the same unit clockText expects.
            Text("实时 · 读取于 ${clockText(liveCheckedAt)}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
        } else {
            // Without live data the stored remainQuota is formatted by the caller's money function
            // instead of Fmt.price, and a note marks it as the value at listing time.
            EggRow("剩余", if (egg.unlimited) "无限" else money(egg.remainQuota), highlight = true)
            Text("上架时的数值", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun EggUpgradeItem() {
    PanelCard(CardPad) {
        Text("额度是所有人共享的", style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(4.dp))
        Text("用完了就没有了。想要自己的额度,到「控制台」充值或订阅套餐。",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun EggRefreshItem(onRefresh: () -> Unit) {
    // The main refresh is a full-width filled button, unlike the centered outlined one in the
    // empty state.
    Button(onClick = onRefresh, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp)) {
        EggRefreshLabel()
    }
}
