/*
 * Implements a no-argument sign-out callback. It launches a coroutine that calls
 * SessionStore.signOut, moves navigation back to the main route on the console tab, and replaces
 * the account and console state with default instances.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.ui.screens.AccountUi
import net.ixlevia.app.ui.screens.ConsoleUi

/** 登出动作:清 SessionStore,再把登录态相关的本机 UI 状态(route/tab/account/console)重置为初始值。 */
internal class SignOutAction(
    private val scope: CoroutineScope,
    private val account: MutableState<AccountUi>,
    private val console: MutableState<ConsoleUi>,
    private val snackbar: SnackbarHostState,
    private val session: SessionStore,
    private val routeState: MutableState<Route>,
    private val tabState: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The result is dropped, so an exception from signOut is neither rethrown nor reported
            // to the user.
            runCatching { session.signOut() }
            // 无论 signOut 是否成功,都立刻重置本机 UI 状态
            routeState.value = Route.Main; tabState.value = Tab.Console
            // New default instances discard any data loaded for the account that signed out.
            account.value = AccountUi(); console.value = ConsoleUi()
            // The confirmation shows after the reset, whatever signOut returned.
            snackbar.showSnackbar("已退出登录")
        }
    }
}
