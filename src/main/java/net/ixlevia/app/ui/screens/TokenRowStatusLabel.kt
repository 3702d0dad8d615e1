/*
 * Composable callable that shows a Text label chosen from the status of the token it holds.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import net.ixlevia.app.data.TokenDto

/** 状态文字：status==1 → "停用"。 */
internal class TokenRowStatusLabel(
    private val token: TokenDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Status 1 shows "停用"; every other status value shows "启用".
        Text(if (token.status == 1) "停用" else "启用")
    }
}
