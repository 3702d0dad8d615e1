/*
 * Stores a new low-balance threshold in prefs, then rebuilds the settings screen state. An
 * instance is used as a (Float) -> Unit callback, and it only forwards the state holders and the
 * ApiClient to refreshSettingsState.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

/** Low-balance threshold change. */
class LowBalanceThresholdChange(
    private val prefs: Prefs,
    private val settings: MutableState<SettingsUi>,
    private val themeMode: MutableState<String>,
    private val accentHex: MutableState<String>,
    private val backdropUri: MutableState<String>,
    private val backdropAlpha: MutableState<Int>,
    private val backdropBlur: MutableState<Int>,
    private val api: ApiClient,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        prefs.lowBalanceThreshold = v
        // The pref is written first, so refreshSettingsState, which receives prefs, runs after v
        // is already stored.
        refreshSettingsState(settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api)
    }
}
