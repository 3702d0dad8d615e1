/*
 * Shows bodyMedium hint text offering 10 as an example value to type.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun QuotaAmountPlaceholder() {
    Text("例如 10", style = MaterialTheme.typography.bodyMedium)
}
