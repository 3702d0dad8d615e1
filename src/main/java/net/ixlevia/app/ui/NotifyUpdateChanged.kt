/*
 * Saves the update notification switch as a (Boolean) -> Unit callback: it writes the flag to
 * prefs, then calls refreshSettingsState with all the shared states.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

internal class NotifyUpdateChanged(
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
        // Like the announcement switch, this flag has no MutableState of its own, so prefs must be
        // written before the refresh call.
        prefs.notifyUpdate = v
        refreshSettingsState(
            settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api
        )
    }
}
