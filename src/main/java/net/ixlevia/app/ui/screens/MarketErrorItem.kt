/*
 * Lazy-list row that shows MarketUi's error through ErrorBlock and passes the retry callback
 * along.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope

import net.ixlevia.app.ui.components.ErrorBlock

@androidx.compose.runtime.Composable
internal fun LazyItemScope.ErrorRow(
    ui: MarketUi,
    onRetry: () -> Unit,
) {
        ErrorBlock(ui.error, onRetry)
}
