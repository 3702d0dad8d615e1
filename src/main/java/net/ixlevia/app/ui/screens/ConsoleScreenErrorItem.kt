/*
 * Shows ui.error in an ErrorBlock, passing onRetry through so the caller decides what retrying
 * does.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.ixlevia.app.ui.components.ErrorBlock

@Composable
internal fun LazyItemScope.consoleScreenErrorItem(ui: ConsoleUi, onRetry: () -> Unit) {
    ErrorBlock(ui.error, onRetry)
}
