/*
 * Cancels a pending delete by clearing the shared confirmation state without touching the channel.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ChannelDto

internal class DismissDelete(
    private val confirmDeleteState: MutableState<ChannelDto?>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteState.value = null
    }
}
