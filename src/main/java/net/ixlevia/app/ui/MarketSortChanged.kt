package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi
import net.ixlevia.app.ui.screens.SortMode

private class MarketSortChanged(
    private val market: MutableState<MarketUi>
) : (SortMode) -> Unit {
    override fun invoke(it: SortMode) {
        // Replaces only sortMode; every other market field is kept by copy.
        market.value = market.value.copy(sortMode = it)
    }
}
