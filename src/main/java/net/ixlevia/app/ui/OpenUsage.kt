/*
 * Switches the shared route state to Route.Usage when invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class OpenUsage(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Usage
    }
}
