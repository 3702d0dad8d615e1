/*
 * Draws the header row of the lazy list: a result count on the left, then one tappable label per
 * SortMode pushed to the right end. The mode equal to ui.sort is tinted primary and the others use
 * the muted variant color. Tapping a label only reports that mode through onSort; updating ui.sort
 * is left to the caller.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import net.ixlevia.app.data.PricingModel

@androidx.compose.runtime.Composable
internal fun LazyItemScope.SortBar(
    models: List<PricingModel>,
    ui: MarketUi,
    onSort: (SortMode) -> Unit,
) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 14.dp, end = 12.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count comes from the models list passed in rather than from MarketUi, so it
            // matches whatever list the caller renders.
            Text("${models.size} 个结果", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The weighted spacer takes all leftover width, which pushes the sort labels against
            // the end padding.
            Spacer(Modifier.weight(1f))
            for (mode in SortMode.entries) {
                val sel = ui.sort == mode
                // Clip comes before clickable so the ripple stays inside the rounded corners, and
                // padding after clickable enlarges the tap area beyond the text.
                Text(
                    mode.label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onSort(mode) }
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    color = if (sel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
}
