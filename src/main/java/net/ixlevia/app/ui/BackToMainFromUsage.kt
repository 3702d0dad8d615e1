/*
 * Invoked as a callback, it resets the shared route to Route.Main.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class BackToMainFromUsage(private val route: MutableState<Route>) : Function0<Unit> {
    override operator fun invoke() {
        route.value = Route.Main
    }
}
