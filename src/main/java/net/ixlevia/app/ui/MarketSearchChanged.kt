package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi

private class MarketSearchChanged(
    private val market: MutableState<MarketUi>
) : (String?) -> Unit {
    override fun invoke(it: String?) {
        // A null query is stored as given; copy keeps every other market field.
        market.value = market.value.copy(marketQuery = it)
    }
}
