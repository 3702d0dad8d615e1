/*
 * Shows a loading block in a lazy-list item, labelled as reading the price table.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.ixlevia.app.ui.components.LoadingBlock

@Composable
internal fun LazyItemScope.LoadingRow() {
    LoadingBlock(label = "读取价格表")
}
