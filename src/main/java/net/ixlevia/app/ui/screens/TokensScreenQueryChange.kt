/*
 * Change handler that stores each new string, empty included, into the query state unchanged.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

/** 查询框 onValueChange → query = it. */
internal class TokensScreenQueryChange(private val query: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { query.value = it }
}
