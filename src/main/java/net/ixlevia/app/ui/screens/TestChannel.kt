/*
 * Binds one channel to the test callback as a no-argument row action.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto

internal class TestChannel(
    private val onTest: (ChannelDto) -> Unit,
    private val channel: ChannelDto,
) : () -> Unit {
    override fun invoke() {
        onTest(channel)
    }
}
