/*
 * Toggle callable: sends vendor.id, or null when ui.vendorFilter already equals it (id 3, filter 3
 * gives null).
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.VendorDto

private class VendorClick(
    private val onVendor: (Int?) -> Unit,
    private val ui: MarketUi,
    private val vendor: VendorDto,
) : () -> Unit {
    override fun invoke() {
        onVendor(vendor.id.takeIf { ui.vendorFilter != it })
    }
}
