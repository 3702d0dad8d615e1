/*
 * Reloads the channel list on demand for the currently selected filter, launching the load in the
 * given scope so the click returns at once.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.ChannelFilter
import net.ixlevia.app.ui.screens.ChannelsUi

/**
 * 渠道页手动重新拉取当前筛选视图。
 */
internal class ReloadChannelsClick(
    private val scope: CoroutineScope,
    private val channelFilter: MutableState<ChannelFilter>,
    private val channelsUi: MutableState<ChannelsUi>,
    private val repo: LeafRepo,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The filter is read when the coroutine body runs, not when the click happens, so it
            // uses the latest selection.
            loadChannels(
                out = channelsUi,
                repo = repo,
                filter = channelFilter.value,
            )
        }
    }
}
