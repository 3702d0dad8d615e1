package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.ui.screens.UsageRange
import net.ixlevia.app.ui.screens.UsageUi

/** 用量页：按所选范围读用量点；旧范围晚到的结果不覆盖新范围。 */
internal suspend fun loadUsage(usage: MutableState<UsageUi>, repo: LeafRepo, range: UsageRange) {
    usage.value = usage.value.copy(state = Load.Loading, error = "", range = range)
    runCatching { repo.usage(range.days) }
        .onSuccess { if (usage.value.range == range) usage.value = usage.value.copy(state = Load.Ready, points = it) }
        .onFailure { if (usage.value.range == range) usage.value = usage.value.copy(state = Load.Failed(it.message ?: "读取失败"), error = it.message ?: "读取失败") }
}
