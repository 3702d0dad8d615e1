/*
 * Selector that returns a PricingModel's modelName, typed as nullable Any.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.PricingModel

private object ModelNameSelector : (PricingModel) -> Any? {
    override fun invoke(m: PricingModel): Any? = m.modelName
}
