/*
 * Loads usage data for a newly chosen range in a launched coroutine; unlike a plain reload, the
 * range comes from the argument rather than the current state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.UsageRange
import net.ixlevia.app.ui.screens.UsageUi

class UsageRangeChanged(
    private val scope: CoroutineScope,
    private val usage: MutableState<UsageUi>,
    private val repo: LeafRepo,
) : Function1<UsageRange, Unit> {
    override operator fun invoke(range: UsageRange) {
        scope.launch { loadUsage(usage, repo, range) }
    }
}
