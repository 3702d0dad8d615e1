/*
 * Function object that turns an endpoint key into the lowercased Pricing.endpointLabel text.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.Pricing

private object ModelCardEndpointLabel : (String) -> CharSequence {

    override fun invoke(it: String): CharSequence =
        Pricing.endpointLabel(it).lowercase()
}
