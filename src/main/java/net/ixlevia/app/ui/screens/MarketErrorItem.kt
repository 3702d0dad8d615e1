package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope

import net.ixlevia.app.ui.components.ErrorBlock

private class MarketErrorItem(
    private val ui: MarketUi,
    private val onRetry: () -> Unit,
) {
    @androidx.compose.runtime.Composable
    fun LazyItemScope.Content() {
        // Shows ui.error and hands onRetry through unchanged.
        ErrorBlock(ui.error, onRetry)
    }
}
