package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** Back to the main screen. */
internal class NavigateToMain(private val route: MutableState<Route>) : () -> Unit {
    /**
     * Only the route changes here. No other state is reset.
     */
    override fun invoke() {
        route.value = Route.Main
    }
}
