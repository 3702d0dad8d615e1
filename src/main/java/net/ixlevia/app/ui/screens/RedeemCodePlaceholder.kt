/*
 * Shows bodyMedium hint text asking the user to paste a redeem code.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RedeemCodePlaceholder() {
    Text("粘贴兑换码", style = MaterialTheme.typography.bodyMedium)
}
