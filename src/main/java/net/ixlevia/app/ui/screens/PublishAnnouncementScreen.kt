/*
 * Lays out the announcement form and keeps the draft text and the chosen type key in local state.
 * Tapping the button passes both to onPublish, and the caller-owned busy flag is handed to
 * LeafButton as loading. The chips come from AnnouncementTypes: each entry's first element is the
 * key stored, and its second is only the label shown.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.components.LeafButton

// 公告类型：toNotifyItem 认得的三种，其余按普通处理
private val AnnouncementTypes = listOf("default" to "普通", "success" to "成功", "warning" to "提醒", "error" to "故障")

/** 发布公告（root）：正文 + 类型；正文为空不能发。 */
@Composable
fun PublishAnnouncementScreen(busy: Boolean, onPublish: (String, String) -> Unit, onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Plain remember keeps the draft across recomposition, but the draft is lost if the activity
    // is recreated.
    var content by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(AnnouncementTypes.first().first) }
    Column(modifier.fillMaxSize()) {
        ScreenBar(title = "发布公告", onBack = onBack)
        Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(content, { content = it }, Modifier.fillMaxWidth(), label = { Text("公告内容") }, minLines = 5)
            Text("类型", style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip is marked only when its key equals type, so exactly one is selected at a
                // time.
                AnnouncementTypes.forEach { (t, label) -> Chip(label, type == t) { type = t } }
            }
            Text("发布后网页端和 App 的通知里都能看到。", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
            // Whitespace-only text keeps the button disabled, and the text sent is trimmed, so "
            // hi " arrives as "hi".
            LeafButton("发布", enabled = content.isNotBlank(), loading = busy) { onPublish(content.trim(), type) }
        }
    }
}
