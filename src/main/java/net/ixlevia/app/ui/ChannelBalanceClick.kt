/*
 * Builds the click handler that refreshes one channel's balance. Each click launches a coroutine
 * in the given scope that flags the channel in channelsUi and asks the repo for the update. It
 * then reports the outcome in a snackbar, reloads the list under the current filter when a result
 * comes back, and clears the flag.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.ChannelFilter
import net.ixlevia.app.ui.screens.ChannelsUi

internal fun ChannelBalanceClick(
    scope: CoroutineScope,
    channelsUi: MutableState<ChannelsUi>,
    repo: LeafRepo,
    snackbar: SnackbarHostState,
    channelFilter: MutableState<ChannelFilter>,
): (ChannelDto) -> Unit = { channel ->
    scope.launch {
        // refreshingBalance marks the channel in progress until the reset below, which runs on
        // either outcome.
        channelsUi.value = channelsUi.value.copy(refreshingBalance = channel.id)
        runCatching { repo.updateChannelBalance(channel.id) }
            .onSuccess { (ok, msg) ->
                val text = if (ok) "「${channel.name}」余额已刷新"
                           else "查余额失败:${msg.ifBlank { "上游不支持" }}"
                // showSnackbar suspends until the snackbar is dismissed, so the reload and the
                // flag reset both wait for it.
                snackbar.showSnackbar(text)
                loadChannels(channelsUi, repo, channelFilter.value)
            }
            .onFailure { snackbar.showSnackbar(it.message ?: "查余额失败") }
        channelsUi.value = channelsUi.value.copy(refreshingBalance = 0)
    }
}
