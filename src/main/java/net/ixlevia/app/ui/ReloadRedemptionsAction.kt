/*
 * Exposes the redemption list reload as a no-argument function, passing loadRedemptions the same
 * states that the create and delete actions use.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.RedemptionDto

/** 手动刷新兑换码列表。 */
internal class ReloadRedemptionsAction(
    private val scope: CoroutineScope,
    private val redState: MutableState<Load>,
    private val redError: MutableState<String>,
    private val repo: LeafRepo,
    private val redList: MutableState<List<RedemptionDto>>,
) : () -> Unit {
    override fun invoke() {
        // The call returns at once, and the load runs in a coroutine in scope.
        scope.launch { loadRedemptions(redState, redError, repo, redList) }
    }
}
