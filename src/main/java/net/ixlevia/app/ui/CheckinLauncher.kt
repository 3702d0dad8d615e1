package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load

/** 在 scope 中启动签到数据加载。 */
internal class CheckinLauncher(
    private val scope: CoroutineScope,
    private val checkinState: MutableState<Load>,
    private val checkinError: MutableState<String>,
    private val repo: LeafRepo,
    private val checkinData: MutableState<CheckinPayload?>,
) : () -> Unit {
    /**
     * Each call launches a separate loadCheckin in scope and returns at once, so the load is
     * cancelled along with scope.
     */
    override fun invoke() {
        scope.launch { loadCheckin(checkinState, checkinError, repo, checkinData) }
    }
}
