/*
 * Handles a tap on a channel filter tab by storing the chosen filter in shared Compose state, then
 * launching a coroutine that reloads the channel list for that filter into channelsUi.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.ChannelFilter
import net.ixlevia.app.ui.screens.ChannelsUi

/**
 * 渠道页点筛选 tab：切换 filter 状态 + 重新拉列表。
 */
internal class FilterChannelsClick(
    private val channelFilter: MutableState<ChannelFilter>,
    private val scope: CoroutineScope,
    private val channelsUi: MutableState<ChannelsUi>,
    private val repo: LeafRepo,
) : (ChannelFilter) -> Unit {
    override fun invoke(filter: ChannelFilter) {
        channelFilter.value = filter
        scope.launch {
            // The filter comes from the argument rather than from channelFilter, so the load uses
            // exactly the tab that was tapped.
            loadChannels(
                out = channelsUi,
                repo = repo,
                filter = filter,
            )
        }
    }
}
