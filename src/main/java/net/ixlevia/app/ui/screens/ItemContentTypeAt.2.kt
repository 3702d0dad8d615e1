package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.NotifyItem

/** lazy contentType lambda 收 index:这里按下标取出条目,再交给 [contentType]。 */
class ItemContentTypeAt(
    private val contentType: (NotifyItem) -> Any?,
    private val items: List<NotifyItem>,
) : (Int) -> Any? {
    /**
     * items must match the lazy list's item count, the same as in ItemKeyAt.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
