/*
 * Zero-argument action that launches loadMarket in a coroutine on the given scope with the market
 * state, client, repository and last pricing fetch holder; invoke returns without waiting for it.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.MarketUi

internal class LoadMarketLauncher(
    private val scope: CoroutineScope,
    private val market: MutableState<MarketUi>,
    private val api: ApiClient,
    private val repo: LeafRepo,
    private val lastPricingFetch: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            loadMarket(market, api, repo, lastPricingFetch)
        }
    }
}
