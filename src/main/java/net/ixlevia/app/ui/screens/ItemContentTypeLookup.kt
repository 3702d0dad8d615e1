/*
 * Maps a list position to the content type of the token there; an out-of-range index throws.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.TokenDto

internal class ItemContentTypeLookup(
    private val contentType: (TokenDto) -> Any?,
    private val items: List<TokenDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
