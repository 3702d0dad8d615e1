/*
 * Turns a list position into a caller-chosen key for the TokenDto stored there; an index outside
 * items throws.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.TokenDto

internal class ItemKeyLookup(
    private val key: (TokenDto) -> Any,
    private val items: List<TokenDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
