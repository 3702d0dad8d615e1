/*
 * Shows the label "名称" (name) in the theme's bodySmall style, callable as RedemptionNameLabel()
 * through its invoke operator.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RedemptionNameLabel {
    @Composable operator fun invoke() = Text("名称", style = MaterialTheme.typography.bodySmall)
}
