package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ChatMessage
import net.ixlevia.app.ui.components.EmptyBlock
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.theme.FaultRed

/** 对话页：右上角选模型，底部输入发送；记录只在本次运行里保留。 */
@Composable
fun ChatScreen(
    messages: List<ChatMessage>,
    models: List<String>,
    model: String,
    sending: Boolean,
    error: String?,
    onModel: (String) -> Unit,
    onSend: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val input = remember { mutableStateOf("") }
    val picking = remember { mutableStateOf(false) }
    val list = rememberLazyListState()
    // 新消息或等待行出现时滚到底
    LaunchedEffect(messages.size, sending) { if (messages.isNotEmpty()) list.animateScrollToItem(messages.lastIndex + if (sending) 1 else 0) }

    Column(modifier.fillMaxSize()) {
        ScreenBar("对话", onBack) {
            Box {
                TextButton({ picking.value = true }, Modifier.widthIn(max = 200.dp)) {
                    Text(model.ifBlank { "选择模型" }, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                DropdownMenu(picking.value, { picking.value = false }) {
                    if (models.isEmpty()) DropdownMenuItem({ Text("没有可用的模型") }, { picking.value = false }, enabled = false)
                    models.forEach { m -> DropdownMenuItem({ Text(m) }, { picking.value = false; onModel(m) }) }
                }
            }
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = list,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (messages.isEmpty()) item { EmptyBlock("还没有消息", "选好模型后在下面输入,回复会显示在这里。") }
            items(messages) { ChatBubble(it) }
            if (sending) item { LoadingBlock("等待回复…") }
        }
        if (!error.isNullOrBlank()) {
            Text(error, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = FaultRed, style = MaterialTheme.typography.labelMedium)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input.value, { input.value = it }, Modifier.weight(1f), placeholder = { Text("输入消息") }, maxLines = 4)
            Spacer(Modifier.width(8.dp))
            Button(onClick = { onSend(input.value.trim()); input.value = "" }, enabled = input.value.isNotBlank() && !sending) { Text("发送") }
        }
    }
}

/** 一条消息：自己的靠右、主色底；模型的靠左。 */
@Composable
private fun ChatBubble(m: ChatMessage) {
    val mine = m.role == "user"
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        Text(
            m.content,
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(14.dp))
                .background(if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
