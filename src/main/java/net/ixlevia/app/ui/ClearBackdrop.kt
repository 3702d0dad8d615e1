/*
 * Clears the theme backdrop as a () -> Unit callback: it sets backdropUri to an empty string in
 * both the shared state and prefs, then calls refreshSettingsState with all the shared states.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

// 主题背景:清除
internal class ClearBackdrop(
    private val backdropUri: MutableState<String>,
    private val prefs: Prefs,
    private val settings: MutableState<SettingsUi>,
    private val themeMode: MutableState<String>,
    private val accentHex: MutableState<String>,
    private val backdropAlpha: MutableState<Int>,
    private val backdropBlur: MutableState<Int>,
    private val api: ApiClient,
) : () -> Unit {
    override fun invoke() {
        // An empty string stands for no backdrop. The state is set before prefs, and both are set
        // before the refresh call.
        backdropUri.value = ""
        prefs.backdropUri = ""
        refreshSettingsState(
            settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api
        )
    }
}
