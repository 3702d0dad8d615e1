/*
 * Reloads the top-up data on demand, as a () -> Unit that UI code can take as a plain callback and
 * that passes its held states and repository to loadTopUp.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.data.TopUpRecord

internal class ReloadTopUpAction(
    private val scope: CoroutineScope,
    private val topupState: MutableState<Load>,
    private val topupError: MutableState<String?>,
    private val topupInfo: MutableState<TopUpOptions?>,
    private val repo: LeafRepo,
    private val topupRecords: MutableState<List<TopUpRecord>>
) : () -> Unit {
    override fun invoke() {
        // Nothing guards against repeated calls: each starts its own coroutine, and all of them
        // write into the same shared states.
        scope.launch {
            loadTopUp(
                topupState = topupState,
                topupError = topupError,
                topupInfo = topupInfo,
                repo = repo,
                topupRecords = topupRecords
            )
        }
    }
}
