/*
 * Saves the announcement notification switch as a (Boolean) -> Unit callback. It writes only to
 * prefs, then calls refreshSettingsState with the shared states and prefs.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

// 公告通知开关:存到本地并刷新设置状态
internal class NotifyAnnouncementChanged(
    private val prefs: Prefs,
    private val settings: MutableState<SettingsUi>,
    private val themeMode: MutableState<String>,
    private val accentHex: MutableState<String>,
    private val backdropUri: MutableState<String>,
    private val backdropAlpha: MutableState<Int>,
    private val backdropBlur: MutableState<Int>,
    private val api: ApiClient,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // No MutableState holds this flag. Prefs is its only store, and it is updated before being
        // passed to refreshSettingsState.
        prefs.notifyAnnouncement = v
        refreshSettingsState(
            settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api
        )
    }
}
