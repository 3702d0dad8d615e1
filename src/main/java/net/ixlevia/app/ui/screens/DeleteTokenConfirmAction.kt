/*
 * Confirms a pending delete: passes the target to the callback, then clears the shared state.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

import net.ixlevia.app.data.TokenDto

internal class DeleteTokenConfirmAction(
    private val onDelete: (TokenDto) -> Unit,
    private val target: TokenDto,
    private val confirmDelete: MutableState<TokenDto?>,
) : () -> Unit {
    override fun invoke() {
        onDelete(target)
        // A throwing onDelete skips this line, leaving the state set.
        confirmDelete.value = null
    }
}
