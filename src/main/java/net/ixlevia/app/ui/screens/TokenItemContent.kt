/*
 * Renders the token at a given index as a TokenRow, binding each row callback to that token. Copy
 * and toggle go straight to the given callbacks, while delete only stores the token in
 * confirmDelete and never calls a delete callback here.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import net.ixlevia.app.data.TokenDto

internal class TokenItemContent(
    private val items: List<TokenDto>,
    private val money: (Double) -> String,
    private val onEdit: (TokenDto) -> Unit,
    private val onCopy: (TokenDto) -> Unit,
    private val onToggle: (TokenDto) -> Unit,
    private val confirmDelete: MutableState<TokenDto?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; otherwise this throws.
        val dto = items[index]
        TokenRow(
            token = dto,
            money = money,
            onOpen = { onEdit(dto) },
            onCopy = CopyTokenAction(onCopy, dto),
            onToggle = ToggleTokenAction(onToggle, dto),
            onDelete = RequestDeleteTokenAction(confirmDelete, dto),
        )
    }
}
