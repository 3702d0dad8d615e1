/*
 * Function object that opens the token editor with a null id, unlike EditTokenAction, which passes
 * a token id.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/** 打开新建令牌编辑器动作。 */
internal class OpenTokenEditAction(
    private val route: MutableState<Route>,
) : () -> Unit {
    override fun invoke() {
        route.value = Route.TokenEdit(null)
    }
}
