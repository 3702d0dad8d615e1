/*
 * Looks up the item at index and renders it with NotifyRow, passing that item to onOpen.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.Composable

import net.ixlevia.app.data.NotifyItem

/**
 * 通知列表条目内容:渲染一行 [NotifyRow],点击时把该条目交给 [onOpen]。
 */
@Composable
fun androidx.compose.foundation.lazy.LazyItemScope.NotifyItemContent(
    index: Int,
    items: List<NotifyItem>,
    onOpen: (NotifyItem) -> Unit,
) {
    // An index outside items throws.
    val n = items[index]
    NotifyRow(n) { onOpen(n) }
}
