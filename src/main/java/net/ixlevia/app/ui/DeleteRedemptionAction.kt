/*
 * Deletes one redemption code through the API by its id inside scope. On success it reloads the
 * list into the shared states; otherwise the error message appears in a snackbar.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.RedemptionDto

/** 删除兑换码后刷新列表。 */
internal class DeleteRedemptionAction(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val redState: MutableState<Load>,
    private val redError: MutableState<String>,
    private val repo: LeafRepo,
    private val redList: MutableState<List<RedemptionDto>>,
    private val snackbar: SnackbarHostState,
) : (RedemptionDto) -> Unit {
    override fun invoke(item: RedemptionDto) {
        scope.launch {
            // runCatching turns any thrown failure into the failure branch, so the list is
            // reloaded only after a successful delete.
            runCatching { api.delete("/api/redemption/${item.id}") }
                .onSuccess { loadRedemptions(redState, redError, repo, redList) }
                .onFailure { e -> snackbar.showSnackbar(e.message ?: "删除失败") }
        }
    }
}
