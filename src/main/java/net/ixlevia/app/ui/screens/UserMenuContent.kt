/*
 * Fills a user's dropdown menu with items to adjust quota, manage, promote or demote, and delete.
 * Each item gets its own small click-action object. Those objects capture the same user, the
 * shared MutableState cells and the onManage callback. Closing the menu, picking a quota target or
 * marking a user for deletion is therefore done by writing those shared states, not by returning
 * values.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.UserDto

/**
 * The menu flag and the quota and delete states pass unchanged into each click action, so the
 * actions' writes reach whoever observes these states.
 */
internal class UserMenuContent(
    private val u: UserDto,
    private val menu: MutableState<Boolean>,
    private val quotaTarget: MutableState<UserDto?>,
    private val quotaValue: MutableState<String>,
    private val quotaMode: MutableState<String>,
    private val onManage: (UserDto, String, Int, String) -> Unit,
    private val confirmDelete: MutableState<UserDto?>,
) {
    @Composable
    operator fun invoke() {
        // 调额度
        DropdownMenuItem(text = { Text("调额度") }, onClick =
            QuotaMenuAction(u, menu, quotaTarget, quotaValue, quotaMode), leadingIcon = { QuotaMenuIcon() })
        // The manage item's text is built from this row's user through UserMenuTitle, and its
        // click goes through ManageMenuAction with the same onManage callback.
        DropdownMenuItem(text = { UserMenuTitle(u) },
            onClick = ManageMenuAction(onManage, u, menu), leadingIcon = { ManageMenuIcon() })
        // 升/降管理员 — disabled for role 100
        DropdownMenuItem(text = { RoleMenuLabel(u) },
            onClick = RoleChangeMenuAction(onManage, u, menu), leadingIcon = { RoleMenuIcon() },
            enabled = u.role != 100)
        // 删除
        DropdownMenuItem(text = { Text("删除") }, onClick =
            DeleteMenuAction(u, menu, confirmDelete), leadingIcon =
            { Icon(Icons.Outlined.Delete, null, modifier = Modifier.size(17.dp)) })
    }
}

/** 调额度：关菜单，把这个用户设为调额度目标，金额清空、模式回到「增加」。 */
internal class QuotaMenuAction(
    private val u: UserDto,
    private val menu: MutableState<Boolean>,
    private val quotaTarget: MutableState<UserDto?>,
    private val quotaValue: MutableState<String>,
    private val quotaMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setMenuExpanded(menu, false)
        setQuotaValue(quotaValue, "")
        setQuotaMode(quotaMode, "add")
        setQuotaTarget(quotaTarget, u)
    }
}

/** 封禁 / 解封：status 1 为正常。 */
internal class ManageMenuAction(
    private val onManage: (UserDto, String, Int, String) -> Unit,
    private val u: UserDto,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuExpanded(menu, false)
        onManage(u, if (u.status == 1) "disable" else "enable", 0, "")
    }
}

@Composable
internal fun UserMenuTitle(u: UserDto) = Text(if (u.status == 1) "封禁" else "解封")

@Composable
internal fun RoleMenuLabel(u: UserDto) = Text(if (u.role >= 10) "降为普通用户" else "升为管理员")
