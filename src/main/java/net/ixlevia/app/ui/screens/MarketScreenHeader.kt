/*
 * Renders the top item of the model market list. It has a title row with the count of available
 * models and a sync action, followed by a single-line search field. Data flows one way: the field
 * shows ui.query and reports each edit through onQuery, and tapping the sync label calls
 * onRefresh. The function keeps no state of its own.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.PricingResponse

@Composable
internal fun LazyItemScope.MarketHeader(
    ui: MarketUi,
    onQuery: (String) -> Unit,
    catalog: PricingResponse?,
    onRefresh: () -> Unit,
) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp),
        ) {
            Spacer(Modifier.height(6.dp))

            Row(
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    "模型广场",
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.width(9.dp))
                // The count comes from catalog.data, so a null catalog or null data shows 0, for
                // example before the first load.
                Text(
                    "${catalog?.data?.size ?: 0} 个可用",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 3.dp),
                )
                // The weighted spacer takes the remaining width and pushes the sync label to the
                // row's right end.
                Spacer(Modifier.weight(1f))
                Text(
                    "同步",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onRefresh() }
                        .padding(horizontal = 8.dp, vertical = 5.dp),
                )
            }
            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = ui.query,
                onValueChange = onQuery,
                singleLine = true,
                placeholder = { Text("搜索模型...") },
                leadingIcon = { Icon(Icons.Outlined.Search, null, modifier = Modifier.size(17.dp)) },
                textStyle = MaterialTheme.typography.bodyMedium,
                shape = RoundedCornerShape(11.dp),
                modifier = Modifier.fillMaxWidth(),
            )
        }
}
