/*
 * Flips a channel between enabled and disabled in one coroutine. On success it reloads the channel
 * list for the current filter, then admin data, then shows a snackbar. On failure it shows the
 * error.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.AdminUi
import net.ixlevia.app.ui.screens.ChannelFilter
import net.ixlevia.app.ui.screens.ChannelsUi

/**
 * 渠道页点"启用/停用"按钮：status 为 1 时切到 2，否则切到 1。
 *
 * 成功后刷新渠道列表（当前筛选视图）和 admin 数据，再提示结果；失败时提示错误信息。
 */
internal class ToggleChannelClick(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val channelFilter: MutableState<ChannelFilter>,
    private val snackbar: SnackbarHostState,
    private val channelsUi: MutableState<ChannelsUi>,
    private val admin: MutableState<AdminUi>,
    private val api: ApiClient,
) : (ChannelDto) -> Unit {
    override fun invoke(channel: ChannelDto) {
        scope.launch {
            // Only status 1 maps to 2. Any other value, such as 2 or 0, maps to 1.
            val next = if (channel.status == 1) 2 else 1
            runCatching { repo.updateChannelStatus(channel.id, next) }
                .onSuccess {
                    loadChannels(
                        out = channelsUi,
                        repo = repo,
                        filter = channelFilter.value,
                    )
                    loadAdmin(admin, api, repo)
                    // The message is chosen from next, not from the old status, so it names the
                    // state just written.
                    snackbar.showSnackbar(
                        if (next == 1) "已启用「${channel.name}」" else "已停用「${channel.name}」"
                    )
                }
                .onFailure { e -> snackbar.showSnackbar(e.message ?: "操作失败") }
        }
    }
}
