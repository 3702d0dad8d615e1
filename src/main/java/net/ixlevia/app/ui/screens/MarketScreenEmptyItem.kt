package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable
import net.ixlevia.app.ui.components.EmptyState

private class MarketScreenEmptyItem(
    private val ui: MarketUi,
) {
    @Composable
    fun LazyItemScope.Content() {
        EmptyState(
            icon = Icons.Outlined.Search,
            title = "没有匹配的模型",
            body = if (!ui.query.isBlank()) "换个关键词,或者清掉筛选。" else "清空筛选条件再看。",
        )
    }
}
