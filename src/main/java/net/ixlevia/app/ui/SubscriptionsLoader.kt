/*
 * A no-argument callback that starts a subscription load in the given scope, handing its
 * load-state, error and plan-list states to loadSubscriptions to fill.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SubscriptionPlan

internal class SubscriptionsLoader(
    private val scope: CoroutineScope,
    private val subState: MutableState<Load>,
    private val subError: MutableState<String?>,
    private val repo: LeafRepo,
    private val subPlans: MutableState<List<SubscriptionPlan>>,
) : () -> Unit {
    override fun invoke() {
        // Each call starts its own coroutine, and earlier loads are not cancelled here.
        scope.launch { loadSubscriptions(subState, subError, repo, subPlans) }
    }
}
