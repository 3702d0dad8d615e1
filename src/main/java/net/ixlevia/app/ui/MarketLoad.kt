/*
 * Loads the model market data into the market state: it flags loading, fetches the pricing
 * catalog, and on success fills in the exchange rate, performance data and rankings in stages.
 * Only a pricing failure marks the load as failed. The rate, performance and ranking fetches each
 * fall back to the values already held when they fail.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SiteStatus
import net.ixlevia.app.ui.screens.MarketUi

/**
 * 模型广场数据：价格表（厂商、分组倍率）、近 24 小时性能摘要、两周调用排行。
 * 只有价格表失败才算失败；性能与排行读不到时保留原值。价格按站点的 usd_exchange_rate 折成 ¥。
 * 成功后记下 lastPricingFetch（回到前台超过 5 分钟会重新同步）。
 */
internal suspend fun loadMarket(
    market: MutableState<MarketUi>,
    api: ApiClient,
    repo: LeafRepo,
    lastPricingFetch: MutableState<Long>,
) {
    // Clears the previous error so that a retry starts without a stale message.
    market.value = market.value.copy(state = Load.Loading, error = "")
    runCatching { repo.pricing() }.onFailure {
        // State and error carry the same text, with a fallback when the exception has no message.
        market.value = market.value.copy(state = Load.Failed(it.message ?: "读取失败"), error = it.message ?: "读取失败")
    }.onSuccess { catalog ->
        val rate = runCatching { api.getData("/api/status", SiteStatus.serializer(), authenticated = false).usdExchangeRate }
            .getOrDefault(market.value.rate)
        // Ready is published before the performance and ranking calls, with perfLoading set to
        // true, so the catalog shows while those calls are pending.
        market.value = market.value.copy(state = Load.Ready, catalog = catalog, rate = rate, perfLoading = true)
        // The timestamp is written only after pricing succeeds, never on failure.
        lastPricingFetch.value = System.currentTimeMillis()
        val perf = runCatching { repo.perfSummary() }.getOrNull()
        val rankings = runCatching { repo.ranking(14).models }.getOrDefault(market.value.rankings)
        // The state is re-read after the suspending calls, so changes made meanwhile, such as
        // filter edits, are kept.
        val ui = market.value
        // A null perf keeps all four performance fields unchanged; associateBy keeps the last
        // entry when model names repeat.
        market.value = ui.copy(
            rankings = rankings,
            perfLoading = false,
            perfPayload = perf ?: ui.perfPayload,
            perfOverall = perf?.summary ?: ui.perfOverall,
            perf = perf?.models?.associateBy { it.modelName } ?: ui.perf,
            perfSeries = perf?.models?.associate { it.modelName to it.recentSuccessSeries } ?: ui.perfSeries,
        )
    }
}
