/*
 * Callback that flips a shared Boolean state each time it is invoked.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RevealToggle(
    private val reveal: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        reveal.value = !reveal.value
    }
}
