/*
 * Zero-argument action that switches the shared route to Route.Channels via setRoute.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ChannelsRouteAction(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        setRoute(route, Route.Channels)
    }
}
