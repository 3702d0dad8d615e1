/*
 * Copies an image picked by content Uri into the app's files directory under a timestamped name,
 * then deletes older backdrop files only when the copy is non-empty. On success the new absolute
 * path goes to backdropUri and prefs, refreshSettingsState is called, and a success snackbar is
 * shown; any failure shows the retry snackbar instead.
 */
package net.ixlevia.app.ui

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.io.copyTo
import kotlin.io.use
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.ui.screens.SettingsUi

/** 外置背景：从相册选的图复制到私有目录，写入主题、持久化并刷新设置展示。 */
internal suspend fun applyBackdrop(
    backdropUri: MutableState<String>,
    prefs: Prefs,
    snackbar: SnackbarHostState,
    api: ApiClient,
    uri: Uri,
    settings: MutableState<SettingsUi>,
    themeMode: MutableState<String>,
    accentHex: MutableState<String>,
    backdropAlpha: MutableState<Int>,
    backdropBlur: MutableState<Int>,
) {
    // Any exception thrown while copying or cleaning up becomes null through getOrNull, which
    // leads to the failure branch.
    val final = runCatching {
        val dir = api.appContext.filesDir
        val out = java.io.File(dir, "backdrop-${System.currentTimeMillis()}.img")
        // If openInputStream returns null the copy is skipped, so out stays missing and its length
        // reads 0.
        api.appContext.contentResolver.openInputStream(uri)?.use { inp ->
            out.outputStream().use { o -> inp.copyTo(o) }
        }
        // A zero length covers both a null stream and an empty source, and both give null.
        if (out.length() > 0) {
            // 删除老的(不在新路径上的),防止堆积
            dir.listFiles { f -> f.name.startsWith("backdrop") && f.absolutePath != out.absolutePath }
                ?.forEach { it.runCatching { delete() } }
            out.absolutePath
        } else {
            out.delete()
            null
        }
    }.getOrNull()
    if (final != null) {
        backdropUri.value = final
        prefs.backdropUri = final
        refreshSettingsState(settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api)
        // showSnackbar suspends until the snackbar is dismissed, so this function returns only
        // after that.
        snackbar.showSnackbar("背景图已更新")
    } else {
        snackbar.showSnackbar("这张图读不出来,换一张试试")
    }
}
