/*
 * Draws a horizontally scrollable row of filter pills, one per ModelKind entry in declaration
 * order, each showing how many catalog entries it matches; the pill equal to ui.kind is active,
 * and tapping one hands its kind to onKind.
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.PricingResponse

@Composable
internal fun LazyItemScope.KindFilters(
    catalog: PricingResponse?,
    ui: MarketUi,
    onKind: (ModelKind) -> Unit,
) {
        Spacer(Modifier.height(14.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // All counts every entry, and other kinds count entries whose kindOf equals them, so
            // with 5 entries of which 2 match, that pill shows 2 and All shows 5; a null catalog
            // or data gives 0.
            ModelKind.entries.forEach { kind ->
                val count = catalog?.data?.count { kind == ModelKind.All || kindOf(it) == kind } ?: 0
                ChoicePill(
                    label = kind.label,
                    count = count,
                    active = ui.kind == kind,
                    onClick = { onKind(kind) },
                )
            }
        }
}
