/*
 * Renders a horizontally scrolling row of vendor filter pills under an 8dp gap. An "all" pill
 * comes first and is selected while no vendor filter is set; each vendor then gets a pill colored
 * by its position. Every tap is reported through onVendor, where null means no filter.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import net.ixlevia.app.data.VendorDto
import net.ixlevia.app.ui.theme.traceColor

@androidx.compose.runtime.Composable
internal fun LazyItemScope.VendorFilters(
    ui: MarketUi,
    onVendor: (Int?) -> Unit,
    vendors: List<VendorDto>,
) {
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            VendorPill("全部厂商", selected = ui.vendorFilter == null, color = null) { onVendor(null) }
            // The index vi, not the vendor id, chooses the trace color, so colors follow list
            // order.
            for ((vi, v) in vendors.withIndex()) {
                // A blank vendor name falls back to a generic label so the pill never renders
                // empty.
                val name = v.name.ifBlank { "厂商" }
                VendorPill(name, selected = ui.vendorFilter == v.id, color = traceColor(vi)) {
                    // Tapping the selected vendor again sends null, toggling the filter off; with
                    // filter 3, tapping vendor 3 sends null.
                    onVendor(if (ui.vendorFilter == v.id) null else v.id)
                }
            }
        }
}
