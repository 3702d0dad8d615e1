/*
 * Composes NotifyScreen from shared state holders and wires tab selection, item opening and
 * mark-all-read to helpers that receive those same holders.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.ixlevia.app.data.NotifyItem
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SiteStatus
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.NotifyScreen
import net.ixlevia.app.ui.screens.SettingsUi

/**
 * Content for the notifications screen, built from shared state holders so each
 * recomposition reads their current values.
 */
@Composable
internal fun NotifyScreenContent(
    notifyItems: MutableState<List<NotifyItem>>,
    tab: MutableState<Tab>,
    opener: (String, Map<String, String>) -> Unit,
    prefs: Prefs,
    route: MutableState<Route>,
    status: SiteStatus?,
    settings: MutableState<SettingsUi>,
    user: UserDto?,
    session: SessionStore
) {
        // SelectMarketTab is remembered across recompositions, but the click handler is rebuilt on
        // each one, so it captures the current status and user. Mark-all-read first records every
        // listed item id as read in prefs, then rebuilds the notification list from those prefs.
        NotifyScreen(
            items = notifyItems.value,
            onSelectTab = remember { SelectMarketTab(tab) },
            notifyOpen = NotifyItemClickHandler(opener, prefs, route, tab, status, settings, user, session, notifyItems),
            markAllRead = {
                prefs.markAnnouncementsRead(notifyItems.value.map { it.id })
                rebuildNotifications(prefs, status, settings, user, session, notifyItems)
            }
        )
}
