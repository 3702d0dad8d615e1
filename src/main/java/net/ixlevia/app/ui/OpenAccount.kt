/*
 * Switches the shared route state to Route.Account whenever it is invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class OpenAccount(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Account
    }
}
