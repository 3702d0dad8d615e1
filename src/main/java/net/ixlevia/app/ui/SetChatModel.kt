/*
 * Stores the chosen model name in shared state, which later chat requests read.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class SetChatModel(
    private val chatModel: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(model: String) {
        chatModel.value = model
    }
}
