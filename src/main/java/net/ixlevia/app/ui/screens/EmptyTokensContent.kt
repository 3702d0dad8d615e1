/*
 * Fills a lazy-list item slot with one of two empty-state messages, chosen by whether the tokens
 * list it holds has any entries.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable

import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.ui.components.EmptyState

internal class EmptyTokensContent(
    private val tokens: List<TokenDto>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // An empty list gets the key icon and the first message; otherwise the search icon and the
        // second message are shown.
        if (tokens.isEmpty()) {
            EmptyState(
                icon = Icons.Outlined.Key,
                title = "还没有令牌",
                body = "令牌就是你在客户端里填的那个 key。建一个,再复制走。",
            )
        } else {
            EmptyState(
                icon = Icons.Outlined.Search,
                title = "这个条件下没有令牌",
                body = "换个状态,或者清空搜索词。",
            )
        }
    }
}
