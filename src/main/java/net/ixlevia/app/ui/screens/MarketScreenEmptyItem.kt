/*
 * Shows the placeholder list item for when no models match the current search and filters.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable
import net.ixlevia.app.ui.components.EmptyState

@Composable
internal fun LazyItemScope.EmptyState(
    ui: MarketUi,
) {
        EmptyState(
            icon = Icons.Outlined.Search,
            title = "没有匹配的模型",
            body = if (!ui.query.isBlank()) "换个关键词,或者清掉筛选。" else "清空筛选条件再看。",
        )
}
