/*
 * Clears the shared pending-delete token, dismissing the confirmation without calling any delete
 * callback.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

import net.ixlevia.app.data.TokenDto

internal class ClearConfirmAction(
    private val confirmDelete: MutableState<TokenDto?>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = null
    }
}
