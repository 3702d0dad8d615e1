package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Draws the console header as one lazy list item; the item scope goes unused.
 */
private class ConsoleScreenItem1(
    private val ui: ConsoleUi,
    private val money: (Double) -> String,
    private val onAccount: () -> Unit,
    private val onSettings: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        ConsoleHeader(ui, money, onAccount, onSettings)
    }
}
