/*
 * Switches the shared route state to Route.PublishAnnouncement whenever it is invoked.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class OpenPublishAnnouncement(
    private val route: MutableState<Route>
) : () -> Unit {
    override fun invoke() {
        route.value = Route.PublishAnnouncement
    }
}
