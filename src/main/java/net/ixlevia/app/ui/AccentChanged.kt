/*
 * Handles an accent preset choice as an (AccentPreset?) -> Unit callback: it encodes the preset as
 * hex, stores that in the accentHex state and in prefs, then calls refreshSettingsState with all
 * the shared states.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi
import net.ixlevia.app.ui.theme.AccentPreset

// 主题色预设:以 #RRGGBB 存到本地(null 存空串)
internal class AccentChanged(
    private val accentHex: MutableState<String>,
    private val prefs: Prefs,
    private val settings: MutableState<SettingsUi>,
    private val themeMode: MutableState<String>,
    private val backdropUri: MutableState<String>,
    private val backdropAlpha: MutableState<Int>,
    private val backdropBlur: MutableState<Int>,
    private val api: ApiClient,
) : (AccentPreset?) -> Unit {
    override fun invoke(preset: AccentPreset?) {
        // Null gives an empty string. Otherwise the upper 32 bits of light.value lose their top
        // byte, so 0xFF3366CC becomes "#3366CC".
        val hex = if (preset == null) "" else "#%06X".format((preset.light.value shr 32).toInt() and 0xFFFFFF)
        accentHex.value = hex
        prefs.accentHex = hex
        refreshSettingsState(
            settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api
        )
    }
}
