/*
 * Draws a 17dp outlined search icon with no content description, so screen readers skip it and
 * nearby text must carry the meaning.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun MarketSearchIcon() {
    Icon(Icons.Outlined.Search, null, modifier = Modifier.size(17.dp))
}
