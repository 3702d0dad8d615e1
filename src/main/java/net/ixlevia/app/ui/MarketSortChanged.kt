package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi
import net.ixlevia.app.ui.screens.SortMode

internal class MarketSortChanged(
    private val market: MutableState<MarketUi>
) : (SortMode) -> Unit {
    override fun invoke(it: SortMode) {
        // Replaces only sort; every other market field is kept by copy.
        market.value = market.value.copy(sort = it)
    }
}
