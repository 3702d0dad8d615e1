/*
 * Binds one token to a copy callback so it can run without arguments.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.TokenDto

internal class CopyTokenAction(
    private val onCopy: (TokenDto) -> Unit,
    private val token: TokenDto,
) : () -> Unit {
    override fun invoke() = onCopy(token)
}
