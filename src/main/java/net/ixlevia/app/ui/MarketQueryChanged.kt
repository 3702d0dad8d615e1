/*
 * Replaces only the market query with the given text, keeping every other field of the current
 * state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi

internal class MarketQueryChanged(
    private val market: MutableState<MarketUi>
) : (String) -> Unit {
    override fun invoke(it: String) {
        market.value = market.value.copy(query = it)
    }
}
