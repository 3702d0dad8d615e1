/*
 * Fills a lazy list item with the shared EmptyState, whose title says no plans are available to
 * buy and whose body says the administrator has not set any up.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.runtime.Composable

import net.ixlevia.app.ui.components.EmptyState

internal object SubscriptionEmptyItem {
    /**
     * Because invoke extends LazyItemScope, it can only be called inside an item block of a lazy
     * list.
     */
    @Composable operator fun LazyItemScope.invoke() {
        EmptyState(
            icon = Icons.Outlined.Refresh,
            title = "没有可购买的套餐",
            body = "管理员还没配置订阅套餐。"
        )
    }
}
