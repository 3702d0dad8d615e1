/*
 * Renders the API address section of a console list: a small muted label, then a full-width
 * LeafCard whose body comes from AddressCardContent, with copy requests forwarded through onCopy.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.components.LeafCard

@Composable
internal fun LazyItemScope.consoleScreenApiAddressItem(onCopy: (String, String) -> Unit) {
    // The 16dp spacer above and 6dp spacer below set the label apart, and the same 20dp horizontal
    // padding on label and column keeps their edges aligned.
    Spacer(Modifier.height(16.dp)); Text("API 地址", Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall); Spacer(Modifier.height(6.dp))
    Column(Modifier.padding(horizontal = 20.dp)) {
        LeafCard(Modifier.fillMaxWidth()) { AddressCardContent(onCopy) }
    }
}
