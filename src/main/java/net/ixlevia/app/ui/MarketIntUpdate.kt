package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi

private class MarketIntUpdate(
    private val market: MutableState<MarketUi>
) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        // Passing null stores null and clears the publisher; other fields are kept.
        market.value = market.value.copy(publisher = it)
    }
}
