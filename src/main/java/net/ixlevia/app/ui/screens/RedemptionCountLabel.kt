/*
 * Shows the label "数量(1-100)", a quantity with a stated range of 1 to 100, in bodySmall style; the
 * range is only text.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RedemptionCountLabel {
    @Composable operator fun invoke() = Text("数量(1-100)", style = MaterialTheme.typography.bodySmall)
}
