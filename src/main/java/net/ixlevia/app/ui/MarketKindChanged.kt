package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.ui.screens.MarketUi
import net.ixlevia.app.ui.screens.ModelKind

internal class MarketKindChanged(
    private val market: MutableState<MarketUi>
) : (ModelKind) -> Unit {
    override fun invoke(it: ModelKind) {
        // Replaces only kind; every other market field is kept by copy.
        market.value = market.value.copy(kind = it)
    }
}
