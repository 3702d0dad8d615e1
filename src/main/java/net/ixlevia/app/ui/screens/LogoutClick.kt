/*
 * Click handler that only sets confirmLogout to true, so confirmation comes first.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class LogoutClick(
    private val confirmLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { confirmLogout.value = true }
}
