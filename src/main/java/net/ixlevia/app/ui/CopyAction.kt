/*
 * Copies the text synchronously, then reports it in a snackbar suffixed with the label.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Copy-to-clipboard with a standard "已复制" snackbar.
 */
internal class CopyAction(
    private val copier: (String) -> Unit,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    operator fun invoke(text: String, label: String) {
        copier(text)
        // showSnackbar suspends, so it is launched in scope rather than called directly here.
        scope.launch { snackbar.showSnackbar("已复制$label") }
    }
}
