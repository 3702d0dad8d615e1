/*
 * Fills a lazy list item with EmptyState saying there are no top-up records yet, and that
 * redemption codes and online top-ups are both recorded there.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.runtime.Composable

import net.ixlevia.app.ui.components.EmptyState

internal object TopUpEmptyItem {
    /**
     * The LazyItemScope receiver restricts calls to the content of a lazy list item.
     */
    @Composable operator fun LazyItemScope.invoke() {
        EmptyState(
            icon = Icons.Outlined.Refresh,
            title = "还没有充值记录",
            body = "兑换码和在线充值都会记在这里。"
        )
    }
}
