/*
 * Resets navigation as a () -> Unit callback: route goes back to Route.Main and the bottom tab to
 * Tab.Egg.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

// 把路由和底部 Tab 收回初始:主页 + Egg
internal class ResetRouteAndTab(
    private val route: MutableState<Route>,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Main
        tab.value = Tab.Egg
    }
}
