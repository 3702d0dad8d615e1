/*
 * Reloads the theme and backdrop values from Prefs into five separate states, then rebuilds the
 * settings state from them along with the notification prefs, the build version and the
 * background-permission checks. Fields left out of the copy keep their earlier values.
 */
package net.ixlevia.app.ui

import android.os.Build
import androidx.compose.runtime.MutableState
import net.ixlevia.app.BackgroundPermission
import net.ixlevia.app.BuildConfig
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

/**
 * 从 Prefs 与系统后台权限重建设置页状态，并同步主题 / 背景的五个状态（LeafApp 读它们）。
 * 检查更新的进度与结果不在 Prefs 里，沿用原值。
 */
internal fun refreshSettingsState(
    settings: MutableState<SettingsUi>,
    themeMode: MutableState<String>,
    accentHex: MutableState<String>,
    backdropUri: MutableState<String>,
    backdropAlpha: MutableState<Int>,
    backdropBlur: MutableState<Int>,
    prefs: Prefs,
    api: ApiClient,
) {
    // The five states are written first so that the copy below reads the same values.
    themeMode.value = prefs.themeMode
    accentHex.value = prefs.accentHex
    backdropUri.value = prefs.backdropUri
    backdropAlpha.value = prefs.backdropAlpha
    backdropBlur.value = prefs.backdropBlur
    // batteryOptimized is true when the app is not ignoring battery optimizations, and romName
    // comes from Build.MANUFACTURER.
    settings.value = settings.value.copy(
        themeMode = themeMode.value,
        accentHexValue = accentHex.value,
        backdropUri = backdropUri.value,
        backdropAlpha = backdropAlpha.value,
        backdropBlur = backdropBlur.value,
        notifyAnnouncement = prefs.notifyAnnouncement,
        notifyUpdate = prefs.notifyUpdate,
        notifyLowBalance = prefs.notifyLowBalance,
        lowBalanceThreshold = prefs.lowBalanceThreshold,
        currentVersion = BuildConfig.VERSION_NAME,
        batteryOptimized = !BackgroundPermission.isIgnoringBatteryOptimizations(api.appContext),
        showAutoStartGuide = BackgroundPermission.needsRomGuidance(),
        romName = Build.MANUFACTURER,
    )
}
