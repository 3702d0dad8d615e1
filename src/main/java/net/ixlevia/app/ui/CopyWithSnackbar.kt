/*
 * Copies text with the supplied copier, then launches a coroutine so invoke returns at once while
 * showSnackbar, which suspends, displays a message ending with the label.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CopyWithSnackbar(
    private val copier: (String) -> Unit,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState
) : (String, String) -> Unit {
    override fun invoke(text: String, label: String) {
        copier(text)
        scope.launch { snackbar.showSnackbar("已复制$label") }
    }
}
