/*
 * A no-argument callback that sets the shared route state to Route.Main.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ShowMainRoute(
    private val route: MutableState<Route>,
) : () -> Unit {
    override fun invoke() { route.value = Route.Main }
}
