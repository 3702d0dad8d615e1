/*
 * Fills a user's dropdown menu with items to adjust quota, manage, promote or demote, and delete.
 * Each item gets its own small click-action object. Those objects capture the same user, the
 * shared MutableState cells and the onManage callback. Closing the menu, picking a quota target or
 * marking a user for deletion is therefore done by writing those shared states, not by returning
 * values. When tracing is active, the rendering is wrapped in trace start and end markers.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import net.ixlevia.app.data.UserDto

/**
 * The menu flag and the quota and delete states pass unchanged into each click action, so the
 * actions' writes reach whoever observes these states.
 */
private class UserMenuContent(
    private val u: UserDto,
    private val menu: MutableState<Boolean>,
    private val quotaTarget: MutableState<UserDto?>,
    private val quotaValue: MutableState<String>,
    private val quotaMode: MutableState<String>,
    private val onManage: (UserDto, String, Int, String) -> Unit,
    private val confirmDelete: MutableState<UserDto?>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    public override fun invoke(`$this$DropdownMenu`: ColumnScope, `$composer`: Composer, `$changed`: Int): Unit {
      // Skip the menu content when recomposition isn't needed
      if ((`$changed` and 0x51) == 16 && `$composer`.skipping) {
        // While skipping, the previous menu content stays as it was, and no items or click actions
        // are rebuilt.
        `$composer`.skipToGroupEnd()
      } else {
        // Trace markers are only emitted while a trace is running, and this start must pair with
        // the end at the bottom.
        if (isTraceInProgress()) {
          traceEventStart(575346052, `$changed`, -1,
              "net.ixlevia.app.ui.screens.UsersScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MoreScreens.kt:706)")
        }
        // 调额度
        DropdownMenuItem(text =
            `ComposableSingletons$MoreScreensKt`.INSTANCE.`getLambda_10$app_release`(), onClick =
            QuotaMenuAction(u, menu, quotaTarget, quotaValue, quotaMode), leadingIcon =
            `ComposableSingletons$MoreScreensKt`.INSTANCE.`getLambda_11$app_release`(),
            trailingIcon = null, colors = null, contentPadding = null, interactionSource = null,
            modifier = null, enabled = false, `$composer` = `$composer`, `$changed` = 3078,
            `$default` = 500)
        // The manage item's text is built from this row's user through UserMenuTitle, and its
        // click goes through ManageMenuAction with the same onManage callback.
        DropdownMenuItem(text = composableLambda(`$composer`, 337411357, true, UserMenuTitle(u)),
            onClick = ManageMenuAction(onManage, u, menu), leadingIcon =
            `ComposableSingletons$MoreScreensKt`.INSTANCE.`getLambda_12$app_release`(),
            trailingIcon = null, colors = null, contentPadding = null, interactionSource = null,
            modifier = null, enabled = false, `$composer` = `$composer`, `$changed` = 3078,
            `$default` = 500)
        // 升/降管理员 — disabled for role 100
        DropdownMenuItem(text = composableLambda(`$composer`, 581607228, true, RoleMenuLabel(u)),
            onClick = RoleChangeMenuAction(onManage, u, menu), leadingIcon =
            `ComposableSingletons$MoreScreensKt`.INSTANCE.`getLambda_13$app_release`(),
            trailingIcon = null, colors = null, contentPadding = null, interactionSource = null,
            modifier = null, enabled = u.role != 100, `$composer` = `$composer`, `$changed` = 3078,
            `$default` = 468)
        // 删除
        DropdownMenuItem(text =
            `ComposableSingletons$MoreScreensKt`.INSTANCE.`getLambda_14$app_release`(), onClick =
            DeleteMenuAction(u, menu, confirmDelete), leadingIcon =
            `ComposableSingletons$MoreScreensKt`.INSTANCE.`getLambda_15$app_release`(),
            trailingIcon = null, colors = null, contentPadding = null, interactionSource = null,
            modifier = null, enabled = false, `$composer` = `$composer`, `$changed` = 3078,
            `$default` = 500)
        // Closes the trace section opened above, but only while tracing is still active.
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
    }
}
