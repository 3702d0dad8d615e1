/*
 * Callable that writes its fixed entry into the shared filter state each time it runs.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

/** 过滤项选中 → 写 filter。 */
internal class TokensScreenFilterSelect(
    private val entry: TokenFilter,
    private val filter: MutableState<TokenFilter>,
) : () -> Unit {
    override fun invoke() { filter.value = entry }
}
