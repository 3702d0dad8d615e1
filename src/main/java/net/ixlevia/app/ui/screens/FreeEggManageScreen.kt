/*
 * Shows the user's tokens and lets them pick one to put up as the shared egg, confirming each pick
 * in a dialog first. Control moves from a row tap into the confirmPick state, which opens the
 * dialog. Only the dialog's confirm button calls onPick. While loading is true the list is
 * replaced by a loading block. Otherwise a header with the error text and a clear button always
 * comes first. Loading, reloading and the pick itself are left to the caller's callbacks.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.ui.components.EmptyBlock
import net.ixlevia.app.ui.components.Glyph
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.theme.FaultRed

/** 列出令牌，選中後先確認再放上。 */
@Composable
fun FreeEggManageScreen(
    tokens: List<TokenDto>,
    loading: Boolean,
    error: String?,
    money: (Double) -> String,
    onBack: () -> Unit,
    onPick: (TokenDto) -> Unit,
    onClear: () -> Unit,
    onReload: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var pending by remember { mutableStateOf(false) }
    // Holds the token waiting for confirmation; null means no dialog. A row tap sets it, and
    // confirm, cancel or an outside dismiss all reset it to null.
    var confirmPick by remember { mutableStateOf<TokenDto?>(null) }
    Column(modifier = modifier.fillMaxSize()) {
        ScreenBar(title = "换一枚鸡蛋", onBack = onBack)
        // Loading wins over everything else: while it is true, the header, error and clear button
        // are hidden even if tokens are already present.
        when {
            loading ->
                LoadingBlock(label = "读取你的令牌")

            else ->
                LazyColumn(contentPadding = PaddingValues(bottom = 28.dp)) {
                    // The header is the first item in both branches, so the error and the clear
                    // button stay reachable when the list is empty.
                    item { ErrorHeader(error = error, onClear = onClear) }
                    if (tokens.isEmpty()) {
                        item { EmptyTokensHint() }
                        item { ReloadButton(onReload = onReload) }
                    } else {
                        // Rows are keyed by token id, so a list with two tokens sharing an id
                        // would break the LazyColumn, which requires unique keys.
                        items(tokens, key = { tok -> tokenKey(tok) }) { tok ->
                            TokenRow(
                                tok = tok,
                                money = money,
                                onPick = { confirmPick = tok },
                            )
                        }
                    }
                }
        }
    }
    // The dialog sits outside the Column so it overlays the screen. onPick runs before the state
    // is cleared, so the callback gets the token captured here.
    confirmPick?.let { tok ->
        AlertDialog(
            onDismissRequest = { confirmPick = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        onPick(tok)
                        confirmPick = null
                    },
                ) {
                    PickConfirmLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmPick = null }) { CancelLabel() }
            },
            title = {
                Text(
                    "放上「${tok.name.ifBlank { "未命名" }}」?",
                    style = MaterialTheme.typography.titleLarge,
                )
            },
            text = { ConfirmHint() },
        )
    }
}

/** 说明、读取错误与「撤下」入口。 */
@Composable
private fun ErrorHeader(error: String?, onClear: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text("挑一枚你的令牌放上去,所有用户都能看到并使用它。", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        // The error line appears only for non-null, non-blank text, so an error that is only
        // whitespace is hidden.
        if (!error.isNullOrBlank()) Text(error, color = FaultRed, style = MaterialTheme.typography.bodySmall)
        OutlinedButton(onClick = onClear, modifier = Modifier.padding(top = 8.dp)) { Text("撤下现在的鸡蛋") }
    }
}

@Composable
private fun EmptyTokensHint() = EmptyBlock(Glyph.Key, "你还没有令牌", "先到「令牌」页建一枚,再回来放上。")

@Composable
private fun ReloadButton(onReload: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        TextButton(onClick = onReload) { Text("重新读取") }
    }
}

/** 可选的一行令牌：名称、剩余额度、有效期。 */
@Composable
private fun TokenRow(tok: TokenDto, money: (Double) -> String, onPick: () -> Unit) {
    // clickable comes before padding, so the horizontal padding is part of the tap target as well.
    Column(Modifier.fillMaxWidth().clickable(onClick = onPick).padding(horizontal = 20.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name column whatever width the quota text leaves, so long names
            // ellipsize instead of pushing the quota off the row.
            Column(Modifier.weight(1f)) {
                Text(tok.name.ifBlank { "未命名" }, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium)
                // Disabled tokens are still listed and can be picked; they only get a suffix after
                // the expiry text.
                Text("有效期 ${eggExpiryText(tok.expiredTime)}${if (tok.enabled) "" else " · 已停用"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            // For unlimited tokens money is not called at all, and a fixed label is shown instead
            // of remainQuota.
            Text(if (tok.unlimitedQuota) "无限" else money(tok.remainQuota), style = MaterialTheme.typography.bodyMedium)
        }
        HairlineDivider()
    }
}

/**
 * Returns the token id as the row key for items.
 */
private fun tokenKey(tok: TokenDto): Any = tok.id

@Composable
private fun PickConfirmLabel() = Text("放上")

@Composable
private fun CancelLabel() = Text("取消")

/**
 * Dialog body warns that the quota becomes shared and that the current egg will be replaced.
 */
@Composable
private fun ConfirmHint() = Text("放上后所有用户都能复制这枚令牌,额度大家共用;现在的鸡蛋会被替换。",
    style = MaterialTheme.typography.bodyMedium)
