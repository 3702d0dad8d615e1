/*
 * Callable that sets the shared menu flag to false, then runs onDelete, so the menu closes first.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

/** onDelete → menu.set(false); onDelete(). */
internal class TokenRowDeleteAction(
    private val onDelete: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onDelete()
    }
}
