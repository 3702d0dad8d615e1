/*
 * Builds the settings block for a background image: a status line, opacity and blur sliders, and
 * buttons to pick or clear the image. Everything shown is read from SettingsUi and every user
 * action is handed to a caller callback, so the section holds no state of its own. Whether
 * ui.backdropUri is blank is the single switch that picks the status text, enables the sliders,
 * relabels the pick button and decides whether the clear button exists.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import net.ixlevia.app.ui.components.LeafCard

/**
 * Stateless: the caller must update SettingsUi after each callback, or the sliders will snap back
 * to the old value on the next recomposition.
 */
@Composable
internal fun BackdropSection(
    ui: SettingsUi,
    onAlpha: (Int) -> Unit,
    onBlur: (Int) -> Unit,
    onClearBackdrop: () -> Unit,
    onPickBackdrop: () -> Unit,
) {
    SectionTitle("背景")
    Column(Modifier.padding(horizontal = 20.dp)) {
        LeafCard(Modifier.fillMaxWidth()) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Outlined.Wallpaper,
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(9.dp))
                    // Any non-blank URI counts as set; a string of only spaces is treated the same
                    // as empty.
                    Text(if (ui.backdropUri.isNotBlank()) "已设置" else "未设置", style = MaterialTheme.typography.titleMedium)
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    "背景层在所有样式之下。其他背景或印章会跟随背景存在与否显示/隐藏。",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                // The label shows the stored integer, so it always matches the slider position
                // after rounding.
                Text("背景透明度 ${ui.backdropAlpha}%", style = MaterialTheme.typography.labelMedium)
                // The Int percentage is widened to Float for the Slider; with no steps given the
                // slider moves continuously over 0 to 100.
                Slider(
                    value = ui.backdropAlpha.toFloat(),
                    onValueChange = { onAlpha(it.roundToInt()) },
                    valueRange = 0f..100f,
                    enabled = ui.backdropUri.isNotBlank(),
                )
                Text("背景模糊 ${ui.backdropBlur}%", style = MaterialTheme.typography.labelMedium)
                Slider(
                    value = ui.backdropBlur.toFloat(),
                    onValueChange = { onBlur(it.roundToInt()) },
                    valueRange = 0f..100f,
                    enabled = ui.backdropUri.isNotBlank(),
                )
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Equal weights split the row in half when the clear button is present; when
                    // it is absent this button alone takes the full width.
                    Button(onClick = onPickBackdrop, modifier = Modifier.weight(1f)) {
                        Text(if (ui.backdropUri.isNotBlank()) "重新选择背景" else "选择背景图")
                    }
                    // The clear button is left out of composition entirely, not just disabled,
                    // when there is no backdrop to remove.
                    if (ui.backdropUri.isNotBlank()) Button(
                        onClick = onClearBackdrop,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        ),
                    ) { Text("清除背景") }
                }
            }
        }
    }
}
