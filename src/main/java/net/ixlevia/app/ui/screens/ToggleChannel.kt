/*
 * Forwards the bound channel to the toggle callback each time the row action fires.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto

// 内联 lambda，按 channel 捕获。
internal class ToggleChannel(
    private val onToggle: (ChannelDto) -> Unit,
    private val channel: ChannelDto,
) : () -> Unit {
    override fun invoke() {
        onToggle(channel)
    }
}
