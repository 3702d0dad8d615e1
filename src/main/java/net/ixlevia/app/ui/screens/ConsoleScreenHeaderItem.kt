/*
 * Lazy list item that passes its UI state, money formatter and both callbacks straight through to
 * ConsoleHeader.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ConsoleScreenHeaderItem(
    ui: ConsoleUi,
    money: (Double) -> String,
    onAccount: () -> Unit,
    onSettings: () -> Unit,
) {
        ConsoleHeader(ui, money, onAccount, onSettings)
}
