/*
 * Maps a list index to that channel's key via the supplied function.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto

internal class ItemKey(
    private val key: (ChannelDto) -> Any,
    private val items: List<ChannelDto>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
