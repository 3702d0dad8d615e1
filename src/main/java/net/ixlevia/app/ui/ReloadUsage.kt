/*
 * Refreshes usage data in a launched coroutine, reusing the range already stored in the usage
 * state so a reload keeps the current selection.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.UsageUi

class ReloadUsage(
    private val scope: CoroutineScope,
    private val usage: MutableState<UsageUi>,
    private val repo: LeafRepo,
) : Function0<Unit> {
    override operator fun invoke() {
        scope.launch { loadUsage(usage, repo, usage.value.range) }
    }
}
