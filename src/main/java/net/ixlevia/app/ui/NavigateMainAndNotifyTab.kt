/*
 * Writes Route.Main to the route state, then selects Tab.Notify in the tab state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class NavigateMainAndNotifyTab(
    private val route: MutableState<Route>,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        route.value = Route.Main
        tab.value = Tab.Notify
    }
}
