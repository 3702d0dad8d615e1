/*
 * Deletes a channel in a coroutine launched on the given scope, then refreshes the channel list
 * and admin state. A snackbar reports either the deletion or the failure message.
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

class DeleteChannelAction(
    private val scope: CoroutineScope,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val channelFilter: MutableState<ChannelFilter>,
    private val channelsUi: MutableState<ChannelsUi>,
    private val admin: MutableState<AdminUi>,
    private val api: ApiClient,
) : Function1<ChannelDto, Unit> {
    override operator fun invoke(channel: ChannelDto) {
        scope.launch {
            // Any exception thrown by the delete lands in onFailure, so the reloads below run only
            // after a successful delete.
            runCatching { repo.deleteChannel(channel.id) }
                .onSuccess {
                    // showSnackbar suspends until the snackbar is dismissed, so the reloads start
                    // only after that.
                    snackbar.showSnackbar("已删除「${channel.name}」")
                    loadChannels(channelsUi, repo, channelFilter.value)
                    loadAdmin(admin, api, repo)
                }.onFailure { e -> snackbar.showSnackbar(e.message ?: "删除失败") }
        }
    }
}
