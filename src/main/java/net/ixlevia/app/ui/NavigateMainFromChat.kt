/*
 * Sets the shared route state back to Route.Main each time it is invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class NavigateMainFromChat(
    private val route: MutableState<Route>,
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Main
    }
}
