/*
 * Callable that lowers the shared menu flag and only afterwards calls onOpen.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

/** onOpen → menu.set(false); onOpen(). */
internal class TokenRowOpenMenuAction(
    private val onOpen: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onOpen()
    }
}
