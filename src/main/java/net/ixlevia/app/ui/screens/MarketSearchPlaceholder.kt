/*
 * Shows bodyMedium hint text inviting a search by model or vendor name.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun MarketSearchPlaceholder() {
    Text("搜索模型或厂商", style = MaterialTheme.typography.bodyMedium)
}
