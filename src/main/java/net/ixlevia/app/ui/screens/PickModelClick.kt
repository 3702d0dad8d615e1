/*
 * Click handler that forwards its stored PricingModel to onPick on each invocation.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.PricingModel

private class PickModelClick(private val onPick: (PricingModel) -> Unit, private val m: PricingModel) : () -> Unit {
    override fun invoke() {
        onPick(m)
    }
}
