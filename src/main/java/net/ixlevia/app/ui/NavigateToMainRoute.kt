/*
 * Switches the shared route state to Main whenever the function is invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** 路由置为 Main。 */
internal class NavigateToMainRoute(private val route: MutableState<Route>) : () -> Unit {
    override fun invoke() {
        route.value = Route.Main
    }
}
