/*
 * Closes the user menu, then requests a role change through onManage.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.UserDto

internal class RoleChangeMenuAction(
    private val onManage: (UserDto, String, Int, String) -> Unit,
    private val u: UserDto,
    private val menu: MutableState<Boolean>,
) : Function0<Unit> {
    public override fun invoke() {
        setMenuExpanded(menu, false)
        // Role 10 or higher demotes and anything lower promotes; the amount stays 0 and the mode
        // stays empty.
        onManage(u, if (u.role >= 10) "demote" else "promote", 0, "")
    }
}
