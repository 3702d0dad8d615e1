/*
 * Click handler that only sets confirmRevokeOthers to true, asking for confirmation before
 * revoking.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RevokeOthersClick(
    private val confirmRevokeOthers: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { confirmRevokeOthers.value = true }
}
