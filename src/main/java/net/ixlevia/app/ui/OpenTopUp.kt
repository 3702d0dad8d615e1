/*
 * Switches the shared route state to Route.TopUp when invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class OpenTopUp(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        route.value = Route.TopUp
    }
}
