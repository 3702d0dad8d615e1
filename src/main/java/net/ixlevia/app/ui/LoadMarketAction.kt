/*
 * A no-argument callable that, on each call, starts a coroutine in the given scope running
 * loadMarket with the held market state, API client, repo and fetch-time state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.MarketUi

internal class LoadMarketAction(
    private val scope: CoroutineScope,
    private val market: MutableState<MarketUi>,
    private val api: ApiClient,
    private val repo: LeafRepo,
    private val lastPricingFetch: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; repeated calls launch separate coroutines, and none cancels an
        // earlier one.
        scope.launch {
            loadMarket(market, api, repo, lastPricingFetch)
        }
    }
}
