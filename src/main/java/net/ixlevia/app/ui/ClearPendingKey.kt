/*
 * Callback that clears the shared pending-key state by setting it to null.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class ClearPendingKey(private val pendingKey: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        pendingKey.value = null
    }
}
