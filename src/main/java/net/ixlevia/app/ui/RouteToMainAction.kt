/*
 * Sets the shared route state to Route.Main on each call.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class RouteToMainAction(
    private val routeState: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        routeState.value = Route.Main
    }
}
