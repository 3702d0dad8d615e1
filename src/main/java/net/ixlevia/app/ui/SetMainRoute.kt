/*
 * Function object that returns navigation to the main screen by overwriting the shared route
 * state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** 返回主界面动作。 */
internal class SetMainRoute(
    private val route: MutableState<Route>,
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Main
    }
}
