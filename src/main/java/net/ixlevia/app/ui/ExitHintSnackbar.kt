/*
 * Shows a fixed exit-hint snackbar; invoke suspends until that snackbar is dismissed.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState

internal class ExitHintSnackbar(
    private val snackbar: SnackbarHostState,
) {
    suspend operator fun invoke() {
        snackbar.showSnackbar("再按一次退出")
    }
}
