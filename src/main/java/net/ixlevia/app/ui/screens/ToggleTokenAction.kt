/*
 * Binds one token to a toggle callback so it can run without arguments.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.TokenDto

internal class ToggleTokenAction(
    private val onToggle: (TokenDto) -> Unit,
    private val token: TokenDto,
) : () -> Unit {
    override fun invoke() = onToggle(token)
}
