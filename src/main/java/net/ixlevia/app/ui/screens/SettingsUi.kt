/*
 * Immutable state for the settings screen; every field has a default, so SettingsUi() builds a
 * complete initial state.
 */
package net.ixlevia.app.ui.screens

/**
 * Change fields through copy(); data-class equality compares all fields.
 */
data class SettingsUi(
    val themeMode: String = "system",
    val accentHexValue: String = "",
    val backdropUri: String = "",
    val backdropAlpha: Int = 100,
    val backdropBlur: Int = 0,
    val notifyAnnouncement: Boolean = true,
    val notifyUpdate: Boolean = true,
    val notifyLowBalance: Boolean = true,
    val lowBalanceThreshold: Float = 5f,
    val checkingUpdate: Boolean = false,
    val latestVersion: String = "",
    val updateResult: String = "",
    val currentVersion: String = "1.0.0",
    val batteryOptimized: Boolean = false,
    val showAutoStartGuide: Boolean = false,
    val romName: String = "",
)
