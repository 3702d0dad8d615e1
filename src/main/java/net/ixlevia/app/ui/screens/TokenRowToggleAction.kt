/*
 * Callable that sets the shared menu flag to false, then runs onToggle, so the menu closes first.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

/** onToggle → menu.set(false); onToggle(). */
internal class TokenRowToggleAction(
    private val onToggle: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onToggle()
    }
}
