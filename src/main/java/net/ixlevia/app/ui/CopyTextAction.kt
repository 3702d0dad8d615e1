/*
 * Copies text through the injected copier, then shows a snackbar naming the label; it is used as a
 * two-argument function.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 复制文本并用 Snackbar 提示。 */
internal class CopyTextAction(
    private val copier: (String) -> Unit,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : (String, String) -> Unit {
    override fun invoke(text: String, label: String) {
        copier(text)
        // showSnackbar suspends, so it is launched in scope and invoke returns at once.
        scope.launch { snackbar.showSnackbar("已复制$label") }
    }
}
