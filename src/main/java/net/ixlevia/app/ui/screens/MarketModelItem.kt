/*
 * Renders one lazy-list row as a ModelCard, passing the screen state, vendors and a click callback
 * that reports this row's model to onPick.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import net.ixlevia.app.data.PricingModel
import net.ixlevia.app.data.VendorDto

private class MarketModelItem(
    private val items: List<Any>,
    private val ui: MarketUi,
    private val vendors: List<VendorDto>,
    private val onPick: (PricingModel) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Items are typed Any, so an index whose entry is not a PricingModel throws
        // ClassCastException here.
        val model: PricingModel = items[i] as PricingModel
        ModelCard(model,
                                ui,
                                vendors,
                                { onPick(model) })
    }
}
