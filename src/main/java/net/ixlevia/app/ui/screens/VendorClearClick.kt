/*
 * Callable that clears the vendor filter by passing null to onVendor.
 */
package net.ixlevia.app.ui.screens

private class VendorClearClick(
    private val onVendor: (Int?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onVendor(null)
    }
}
