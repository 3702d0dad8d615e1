/*
 * Holds the market screen's state: load status and error text, pricing catalog and rankings,
 * search query, vendor and group filters, rate, sort and kind choices, and performance data keyed
 * by string.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.Load
import net.ixlevia.app.data.PerfPoint
import net.ixlevia.app.data.PerfSeriesPoint
import net.ixlevia.app.data.PerfSummaryPayload
import net.ixlevia.app.data.PricingResponse
import net.ixlevia.app.data.RankingModel

/**
 * As a data class, changes are made with copy(), and equality compares every field, so any changed
 * field gives an unequal state.
 */
data class MarketUi(
    val state: Load = Load.Idle,
    val error: String = "",
    val catalog: PricingResponse? = null,
    val rankings: List<RankingModel> = emptyList(),
    val query: String = "",
    val vendorFilter: Int? = null,
    val groupFilter: String? = null,
    val rate: Double = 1.0,
    val sort: SortMode = SortMode.Name,
    val kind: ModelKind = ModelKind.All,
    val perf: Map<String, PerfPoint> = emptyMap(),
    val perfLoading: Boolean = false,
    val perfOverall: PerfPoint? = null,
    val perfSeries: Map<String, List<PerfSeriesPoint>> = emptyMap(),
    val perfPayload: PerfSummaryPayload? = null,
)
