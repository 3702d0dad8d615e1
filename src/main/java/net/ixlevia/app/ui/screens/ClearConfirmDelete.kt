/*
 * Clears the pending deletion without calling onManage, so cancelling never deletes the user.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.UserDto

internal class ClearConfirmDelete(
    private val confirmDelete: MutableState<UserDto?>,
) : Function0<Unit> {
    public override fun invoke() {
        setConfirmDelete(confirmDelete, null)
    }
}
