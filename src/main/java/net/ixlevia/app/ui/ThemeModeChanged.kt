/*
 * Applies a theme mode as a (String) -> Unit callback: it writes the mode to the themeMode state
 * and to prefs, then calls refreshSettingsState with every shared state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

// 主题模式:存到本地并刷新设置状态
internal class ThemeModeChanged(
    private val themeMode: MutableState<String>,
    private val prefs: Prefs,
    private val settings: MutableState<SettingsUi>,
    private val accentHex: MutableState<String>,
    private val backdropUri: MutableState<String>,
    private val backdropAlpha: MutableState<Int>,
    private val backdropBlur: MutableState<Int>,
    private val api: ApiClient,
) : (String) -> Unit {
    override fun invoke(mode: String) {
        themeMode.value = mode
        // The mode string is stored as given, with no check against known modes. The state and
        // prefs are both updated before the refresh.
        prefs.themeMode = mode
        refreshSettingsState(
            settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api
        )
    }
}
