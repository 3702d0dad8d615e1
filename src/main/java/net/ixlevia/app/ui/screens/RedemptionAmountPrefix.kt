/*
 * Shows the yuan sign "¥" in the theme's bodyMedium style, callable as RedemptionAmountPrefix()
 * through its invoke operator.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RedemptionAmountPrefix {
    @Composable operator fun invoke() = Text("¥", style = MaterialTheme.typography.bodyMedium)
}
