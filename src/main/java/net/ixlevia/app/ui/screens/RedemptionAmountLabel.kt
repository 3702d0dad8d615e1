/*
 * Shows the label "面额(元)", an amount in yuan, in the theme's bodySmall style, callable as
 * RedemptionAmountLabel().
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RedemptionAmountLabel {
    @Composable operator fun invoke() = Text("面额(元)", style = MaterialTheme.typography.bodySmall)
}
