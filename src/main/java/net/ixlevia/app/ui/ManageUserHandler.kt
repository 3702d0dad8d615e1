/*
 * Runs an admin action on one user as a four-argument callback. It calls manageUser in a
 * coroutine, shows a snackbar, and on success reloads the user list with the current query. On
 * failure it shows only a message, and the list stays as it was.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.UserDto

internal class ManageUserHandler(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val money: (Double) -> String,
    private val snackbar: SnackbarHostState,
    private val usersQuery: MutableState<String>,
    private val usersState: MutableState<Load>,
    private val usersError: MutableState<String?>,
    private val usersList: MutableState<List<UserDto>>,
    private val usersTotal: MutableState<Int>,
) : (UserDto, String, Int, String) -> Unit {
    /**
     * The verb comes from action, and for "add_quota" also from mode. An unknown mode falls back
     * to the add wording, and an unknown action gets a generic verb. Only "add_quota" appends an
     * amount: amount 500 adds money(500.0).
     */
    override fun invoke(target: UserDto, action: String, amount: Int, mode: String) {
        // showSnackbar suspends until the message is dismissed, so the reload runs after that in
        // this same coroutine.
        scope.launch {
            // runCatching sends any exception from manageUser to onFailure instead of crashing the
            // coroutine.
            runCatching { repo.manageUser(target.id, action, amount, mode) }.fold(
                onSuccess = {
                    val verb =
                        when (action) {
                            "add_quota" -> when (mode) { "subtract" -> "扣减额度"; "override" -> "设定额度"; else -> "增加额度" }
                            "disable" -> "封禁"; "enable" -> "解封"; "delete" -> "删除"
                            "promote" -> "升为管理员"; "demote" -> "降为普通用户"; else -> "处理"
                        }
                    val amt = if (action == "add_quota") " ${money(amount.toDouble())}" else ""
                    snackbar.showSnackbar("已$verb$amt · ${target.username}")
                    loadUsers(usersState, usersError, repo, usersList, usersTotal, usersQuery.value)
                },
                onFailure = { snackbar.showSnackbar(it.message ?: "操作失败") },
            )
        }
    }
}
