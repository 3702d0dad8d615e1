/*
 * Builds the click handler that tests one channel's connection. The launched coroutine sets
 * testing to the channel id, calls repo.testChannel, and shows a snackbar with either the elapsed
 * seconds or the error text. Any returned result, ok or not, reloads the channel list using the
 * filter read at that moment. A thrown exception only shows its message.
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

/**
 * Each click launches its own job in scope; testing holds one id, so a later click
 * replaces the earlier marker.
 */
internal fun ChannelTestClick(
    scope: CoroutineScope,
    channelsUi: MutableState<ChannelsUi>,
    repo: LeafRepo,
    snackbar: SnackbarHostState,
    channelFilter: MutableState<ChannelFilter>,
): (ChannelDto) -> Unit = { channel ->
    scope.launch {
        channelsUi.value = channelsUi.value.copy(testing = channel.id)
        runCatching { repo.testChannel(channel.id) }
            .onSuccess { (ok, seconds, error) ->
                val msg = if (ok) "「${channel.name}」通,耗时 ${"%.2f".format(seconds)} 秒"
                          else "「${channel.name}」不通:${error.ifBlank { "上游拒绝" }}"
                snackbar.showSnackbar(msg)
                loadChannels(channelsUi, repo, channelFilter.value)
            }
            .onFailure { snackbar.showSnackbar(it.message ?: "测速失败") }
        channelsUi.value = channelsUi.value.copy(testing = 0)
    }
}
