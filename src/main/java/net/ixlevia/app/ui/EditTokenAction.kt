/*
 * Function object that routes to the token editor, passing the chosen token's id into the route.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.TokenDto

/** 编辑令牌动作：跳转到所选令牌的编辑器。 */
internal class EditTokenAction(
    private val route: MutableState<Route>,
) : (TokenDto) -> Unit {
    override fun invoke(token: TokenDto) {
        route.value = Route.TokenEdit(token.id)
    }
}
