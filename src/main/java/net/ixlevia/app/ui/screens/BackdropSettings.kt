/*
 * Draws the custom backdrop settings block: a header row that shows whether an image is chosen,
 * followed only when one is chosen by opacity and blur sliders and a reset button. It keeps no
 * state of its own: values are read from ui, and every change goes out through a callback, so the
 * caller must pass back updated values for the label and sliders to move.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.components.HairlineDivider

/** 自定义背景(选图 + 透明度/模糊 + 一键恢复)。 */
@Composable
private fun BackdropSettings(ui: SettingsUi, onPickBackdrop: () -> Unit, onClearBackdrop: () -> Unit, onAlpha: (Int) -> Unit, onBlur: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Image, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(9.dp))
        Column(Modifier.weight(1f)) {
            Text("自定义背景图", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(2.dp))
            // A blank backdropUri, including whitespace only, counts as "no image", and this
            // subtitle and the button label both switch on that same test.
            Text(if (ui.backdropUri.isBlank()) "没选就用默认的光场背景" else "已选一张图",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Both labels call the same onPickBackdrop, so picking and replacing are one action to the
        // caller.
        Text(if (ui.backdropUri.isBlank()) "选择" else "更换",
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clip(RoundedCornerShape(7.dp)).clickable(onClick = onPickBackdrop)
                .padding(horizontal = 8.dp, vertical = 6.dp), style = MaterialTheme.typography.labelMedium)
    }
    // Once onClearBackdrop leads the caller to blank the URI, this whole block of sliders and the
    // reset button disappears.
    if (ui.backdropUri.isNotBlank()) {
        Spacer(Modifier.height(12.dp))
        HairlineDivider()
        Spacer(Modifier.height(12.dp))
        Text("不透明度 ${ui.backdropAlpha}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        // toInt() truncates, so a drag to 55.9 reports 55. The 10 to 100 range keeps opacity at 10
        // or above.
        Slider(value = ui.backdropAlpha.toFloat(), onValueChange = { onAlpha(it.toInt()) }, valueRange = 10f..100f)
        Text("模糊 ${ui.backdropBlur}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        // Blur is reported the same way over 0 to 100, so 0 is allowed.
        Slider(value = ui.backdropBlur.toFloat(), onValueChange = { onBlur(it.toInt()) }, valueRange = 0f..100f)
        Text("照片太花会影响文字可读性,模糊拉高一点更稳。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(10.dp))
        // clip comes before clickable so the ripple follows the rounded corners, and padding after
        // clickable keeps the padded area tappable.
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClearBackdrop).padding(vertical = 11.dp), contentAlignment = Alignment.Center) {
            Text("恢复默认背景", style = MaterialTheme.typography.labelMedium)
        }
    }
}
