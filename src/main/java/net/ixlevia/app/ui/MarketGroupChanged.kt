package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi

internal class MarketGroupChanged(
    private val market: MutableState<MarketUi>
) : (String?) -> Unit {
    override fun invoke(it: String?) {
        // A null group is stored as given (no group filter); copy keeps every other market field.
        market.value = market.value.copy(groupFilter = it)
    }
}
