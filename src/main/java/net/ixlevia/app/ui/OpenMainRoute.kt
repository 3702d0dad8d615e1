/*
 * A no-argument callback that switches the route state to Route.Main.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class OpenMainRoute(
    private val routeState: MutableState<Route>,
) : () -> Unit {
    override fun invoke() = setRoute(routeState, Route.Main)
}
