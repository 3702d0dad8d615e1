/*
 * A no-argument callback that sets the route state to Route.Main, whatever the current route is.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/**
 * 把路由拉回 [Route.Main]。
 */
internal class RouteToMain(
    private val route: MutableState<Route>,
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Main
    }
}
