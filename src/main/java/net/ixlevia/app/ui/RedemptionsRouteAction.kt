/*
 * Zero-argument action that switches the shared route to Route.Redemptions via setRoute.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class RedemptionsRouteAction(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        setRoute(route, Route.Redemptions)
    }
}
