/*
 * Sends a delete request for the pending user to onManage with amount 0 and an empty mode, then
 * clears the pending deletion.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.UserDto

internal class DeleteUserConfirmAction(
    private val onManage: (UserDto, String, Int, String) -> Unit,
    private val target: UserDto,
    private val confirmDelete: MutableState<UserDto?>,
) : Function0<Unit> {
    public override fun invoke() {
        onManage(target, "delete", 0, "")
        setConfirmDelete(confirmDelete, null)
    }
}
