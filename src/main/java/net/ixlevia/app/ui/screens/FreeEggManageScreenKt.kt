package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.ui.components.LoadingBlock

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
    // A null value means no dialog is shown. A plain remember does not survive activity
    // recreation, so a pending confirmation is dropped then.
    var confirmPick by remember { mutableStateOf<TokenDto?>(null) }
    Column(modifier = modifier.fillMaxSize()) {
        ScreenBar(title = "换一枚鸡蛋", onBack = onBack)
        when {
            loading ->
                LoadingBlock(label = "读取你的令牌")

            else ->
                LazyColumn(contentPadding = PaddingValues(bottom = 28.dp)) {
                    // The error header is always the first item, even when the token list is
                    // empty.
                    item { ErrorHeader(error = error, onClear = onClear) }
                    if (tokens.isEmpty()) {
                        item { EmptyTokensHint() }
                        item { ReloadButton(onReload = onReload) }
                    } else {
                        // tokenKey must give each token a distinct key, because LazyColumn throws
                        // on duplicate keys. Stable keys also keep each row's state tied to its
                        // token across reloads.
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
    // The dialog sits outside the Column, so it stays open even if loading starts. It keeps the
    // token captured when the row was tapped, so a reload does not change which token gets picked.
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
