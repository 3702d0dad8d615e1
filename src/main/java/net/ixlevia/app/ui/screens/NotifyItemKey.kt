package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.NotifyItem

/**
 * 通用条目 key:直接用 [NotifyItem.id]。
 * 与 [ItemKeyAt] 配合,按下标解析到条目后取 key。
 */
object NotifyItemKey : (NotifyItem) -> Any {
    /**
     * Ids must be unique within the list, since Compose lazy lists reject duplicate keys.
     */
    override fun invoke(item: NotifyItem): Any = item.id
}
