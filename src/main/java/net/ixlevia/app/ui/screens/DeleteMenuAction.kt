/*
 * Closes the user menu and marks this user as the pending deletion target; nothing is deleted
 * until DeleteUserConfirmAction runs.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.UserDto

internal class DeleteMenuAction(
    private val u: UserDto,
    private val menu: MutableState<Boolean>,
    private val confirmDelete: MutableState<UserDto?>,
) : Function0<Unit> {
    public override fun invoke() {
        setMenuExpanded(menu, false)
        setConfirmDelete(confirmDelete, u)
    }
}
