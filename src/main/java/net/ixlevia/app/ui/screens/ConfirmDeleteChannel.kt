/*
 * Confirm action for the delete dialog: passes the pending channel to the delete callback, then
 * clears the shared state so the dialog closes.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ChannelDto

internal class ConfirmDeleteChannel(
    private val onDelete: (ChannelDto) -> Unit,
    private val target: ChannelDto,
    private val confirmDeleteState: MutableState<ChannelDto?>,
) : () -> Unit {
    override fun invoke() {
        // 删除渠道，并清除待确认的目标
        onDelete(target)
        confirmDeleteState.value = null
    }
}
