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
 * Callable content for the notifications screen, built from shared state holders so each
 * recomposition reads their current values.
 */
private class NotifyScreenContent(
    private val notifyItems: MutableState<List<NotifyItem>>,
    private val tab: MutableState<Tab>,
    private val opener: (String, Map<String, String>) -> Unit,
    private val prefs: Prefs,
    private val route: MutableState<Route>,
    private val status: SiteStatus,
    private val settings: MutableState<SettingsUi>,
    private val user: UserDto?,
    private val session: SessionStore
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        NotifyScreen(
            items = notifyItems.value,
            onSelectTab = remember { NotifyTabSelect(tab) },
            notifyOpen = NotifyOpen(opener, prefs, route, tab, status, settings, user, session, notifyItems),
            markAllRead = {
                prefs.markAnnouncementsRead(notifyItems.value.map { it.id })
                rebuildNotifications(prefs, status, settings, user, session, notifyItems)
            }
        )
    }
}
