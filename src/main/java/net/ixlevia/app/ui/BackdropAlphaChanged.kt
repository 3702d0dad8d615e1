/*
 * Stores a new backdrop alpha as an (Int) -> Unit callback: it writes the value to the shared
 * backdropAlpha state and to prefs, then calls refreshSettingsState with every state it holds.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

// 背景透明度:存到本地并刷新设置状态
internal class BackdropAlphaChanged(
    private val backdropAlpha: MutableState<Int>,
    private val prefs: Prefs,
    private val settings: MutableState<SettingsUi>,
    private val themeMode: MutableState<String>,
    private val accentHex: MutableState<String>,
    private val backdropUri: MutableState<String>,
    private val backdropBlur: MutableState<Int>,
    private val api: ApiClient,
) : (Int) -> Unit {
    override fun invoke(alpha: Int) {
        backdropAlpha.value = alpha
        prefs.backdropAlpha = alpha
        // The alpha passes through with no range check. Both writes come before this call, so the
        // backdropAlpha it receives already holds the new value.
        refreshSettingsState(
            settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api
        )
    }
}
