/*
 * Runs an update check as a () -> Unit callback: it launches a coroutine in the given scope that
 * marks settings as checking, asks the repo for the latest version and writes the outcome back
 * into the settings state. Each write copies the current settings.value, so fields it doesn't name
 * stay as they were.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.SettingsUi

// 检查更新:拉最新版本号,读不到或失败就给出提示
internal class CheckVersionAction(
    private val scope: CoroutineScope,
    private val settings: MutableState<SettingsUi>,
    private val repo: LeafRepo,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // This clears any earlier result message and sets the busy flag before the repo call,
            // so the next outcome starts from a blank message.
            settings.value = settings.value.copy(
                checkingUpdate = true,
                updateResult = "",
            )
            // A blank tag still replaces latestVersion but shows a retry hint. On failure,
            // latestVersion keeps its previous value and the hint shows the error message.
            runCatching { repo.latestVersion() }
                .onSuccess { tag ->
                    settings.value = settings.value.copy(
                        checkingUpdate = false,
                        latestVersion = tag.orEmpty(),
                        updateResult = if (tag.isNullOrBlank()) "没读到版本信息,稍后再试" else "",
                    )
                }
                .onFailure { e ->
                    settings.value = settings.value.copy(
                        checkingUpdate = false,
                        updateResult = "检查失败:" + (e.message ?: "网络不通"),
                    )
                }
        }
    }
}
