/*
 * Nothing is deleted here: the stored channel waits until ConfirmDeleteChannel deletes it or
 * DismissDelete clears it.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ChannelDto

internal class RequestDeleteChannel(
    private val channel: ChannelDto,
    private val confirmDeleteState: MutableState<ChannelDto?>,
) : () -> Unit {
    override fun invoke() {
        // 记下待确认删除的渠道，弹出确认框
        confirmDeleteState.value = channel
    }
}
