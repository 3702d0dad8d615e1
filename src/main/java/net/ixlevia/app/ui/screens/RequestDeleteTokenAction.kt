/*
 * Stores one token as the pending delete; confirming or clearing later resets that shared state to
 * null.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

import net.ixlevia.app.data.TokenDto

internal class RequestDeleteTokenAction(
    private val confirmDelete: MutableState<TokenDto?>,
    private val token: TokenDto,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = token
    }
}
