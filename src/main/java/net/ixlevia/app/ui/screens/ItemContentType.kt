/*
 * Turns a per-channel content-type function into an index lookup; an index outside items throws.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto

internal class ItemContentType(
    private val contentType: (ChannelDto) -> Any?,
    private val items: List<ChannelDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
