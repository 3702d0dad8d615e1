/*
 * Function object giving the lowercased Pricing.endpointLabel text for an endpoint key.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.Pricing

private object OverviewEndpointLabel : (String) -> CharSequence {

    override fun invoke(it: String): CharSequence =
        Pricing.endpointLabel(it).lowercase()
}
