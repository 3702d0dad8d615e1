/*
 * Shows a small caption for an amount field, with the unit given in yuan.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun QuotaAmountLabel() {
    Text("金额(元)", style = MaterialTheme.typography.bodySmall)
}
