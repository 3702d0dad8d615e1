package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.NotifyItem

/** lazy key lambda 收 index:这里按下标取出条目,再交给 [key] 计算 key。 */
class ItemKeyAt(private val key: (NotifyItem) -> Any, private val items: List<NotifyItem>) :
    (Int) -> Any {
    /**
     * items must be the same list the lazy list counts, or indexes resolve to the wrong item or go
     * out of range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
