/*
 * A suspend wrapper that passes its market state, API client, repo and lastPricingFetch holder
 * unchanged to loadMarket.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.MarketUi

internal suspend fun observerLoadMarket(
    market: MutableState<MarketUi>,
    api: ApiClient,
    repo: LeafRepo,
    lastPricingFetch: MutableState<Long>,
) {
    loadMarket(market, api, repo, lastPricingFetch)
}
