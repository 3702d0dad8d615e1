/*
 * Handles a tap on a notification entry. It first navigates according to the item's kind, then
 * marks the item read and rebuilds the notification list from preferences, site status, settings,
 * user and session.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.NotifyItem
import net.ixlevia.app.data.NotifyKind
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SiteStatus
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.SettingsUi

internal class NotifyItemClickHandler(
    private val opener: (String, Map<String, String>) -> Unit,
    private val prefs: Prefs,
    private val routeState: MutableState<Route>,
    private val tabState: MutableState<Tab>,
    private val status: SiteStatus?,
    private val settingsState: MutableState<SettingsUi>,
    private val user: UserDto?,
    private val session: SessionStore,
    private val notifyItems: MutableState<List<NotifyItem>>,
) : (NotifyItem) -> Unit {
    override fun invoke(item: NotifyItem) {
        when (item.kind) {
            NotifyKind.Update -> {
                // Update items whose id starts with "log:" open the changelog. Any other update
                // opens the download page through the opener.
                if (item.id.startsWith("log:")) {
                    writeRoute(routeState, Route.Changelog)
                } else {
                    opener("https://doc.sample-host.example/app/download", emptyMap())
                }
            }
            NotifyKind.Balance -> {
                // Balance items select the console tab and then route to top-up.
                writeTab(tabState, Tab.Console)
                writeRoute(routeState, Route.TopUp)
            }
            NotifyKind.Announcement -> {
                writeRoute(routeState, Route.AnnouncementDetail(item.title, item.body, Fmt.stamp(item.time)))
            }
            else -> {}
        }
        // This runs for every kind, including the ignored ones. Any tapped item is therefore
        // marked read before the list is rebuilt.
        prefs.markAnnouncementsRead(listOf(item.id))
        rebuildNotifications(prefs, status, settingsState, user, session, notifyItems)
    }
}
