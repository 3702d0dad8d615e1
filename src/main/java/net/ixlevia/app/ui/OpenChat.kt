/*
 * Switches the shared route state to Route.Chat when invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class OpenChat(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Chat
    }
}
