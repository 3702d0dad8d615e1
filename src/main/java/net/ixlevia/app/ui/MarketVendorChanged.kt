package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi

internal class MarketVendorChanged(
    private val market: MutableState<MarketUi>
) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        // Passing null stores null and clears the vendor filter; other fields are kept.
        market.value = market.value.copy(vendorFilter = it)
    }
}
