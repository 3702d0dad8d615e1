/*
 * Binds one channel to the balance callback as a no-argument action for its row.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto

internal class BalanceChannel(
    private val onBalance: (ChannelDto) -> Unit,
    private val channel: ChannelDto,
) : () -> Unit {
    override fun invoke() {
        onBalance(channel)
    }
}
