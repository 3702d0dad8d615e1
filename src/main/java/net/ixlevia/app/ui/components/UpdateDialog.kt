/*
 * Renders a Material 3 alert dialog offering a newer version; the confirm button calls onDownload
 * with no arguments, and the ignore path hands the shown version back to the caller.
 */
package net.ixlevia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Prompt for a newly released version; shows nothing when latestVersion is null.
 * Dismissing the dialog counts as ignoring that version.
 */
@Composable
fun UpdateDialog(
    latestVersion: String?,
    currentVersion: String,
    onDownload: () -> Unit,
    onIgnore: (String) -> Unit,
) {
    // Returning early from a composable emits no UI, and the non-null local lets the lambdas below
    // capture a plain String.
    val version = latestVersion ?: return

    // Neither callback hides the dialog itself, so it stays shown until the caller recomposes with
    // latestVersion null.
    AlertDialog(
        onDismissRequest = { onIgnore(version) },
        confirmButton = {
            TextButton(onClick = { onDownload() }) { Text("前往下载") }
        },
        dismissButton = {
            TextButton(onClick = { onIgnore(version) }) { Text("忽略") }
        },
        title = {
            Text(
                "发现新版本 $version",
                style = MaterialTheme.typography.titleLarge,
            )
        },
        text = {
            Column {
                // Both versions are only interpolated here and never compared, so the caller
                // decides what counts as newer.
                Text(
                    "当前是 $currentVersion,已经发布了 $version。",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(8.dp))
                // This note is fixed text and does not change with either version.
                Text(
                    "新包覆盖安装即可,登录状态、主题和通知设置都会保留。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}
