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
            // The busy flag is set and any old hint is cleared before the request, so a previous
            // message never shows during a new check.
            settings.value = settings.value.copy(
                checkingVersion = true,
                versionHint = "",
            )
            // A blank tag still replaces availableVersion but shows a retry hint. On failure,
            // availableVersion keeps its previous value and the hint shows the error message.
            runCatching { repo.latestVersion() }
                .onSuccess { tag ->
                    settings.value = settings.value.copy(
                        checkingVersion = false,
                        availableVersion = tag,
                        versionHint = if (tag.isBlank()) "没读到版本信息,稍后再试" else "",
                    )
                }
                .onFailure { e ->
                    settings.value = settings.value.copy(
                        checkingVersion = false,
                        versionHint = "检查失败:" + (e.message ?: "网络不通"),
                    )
                }
        }
    }
}
