/*
 * Callback that switches the shared route state to the tokens route.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class NavigateToTokens(private val routeState: MutableState<Route>) : () -> Unit {
    override fun invoke() {
        routeState.value = Route.Tokens
    }
}
