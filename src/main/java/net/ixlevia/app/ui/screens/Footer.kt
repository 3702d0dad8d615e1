/*
 * Adds a footer to a lazy list: a 14dp spacer, then a note on price units (yuan per million
 * tokens, with per-call prices marked) and automatic syncing.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.Footer() {
    Spacer(Modifier.height(14.dp))
    // bodySmall and onSurfaceVariant mark the note as secondary text; the 20dp horizontal padding
    // keeps it off the screen edges.
    Text(
        "价格按 ¥ / 100 万 tokens;按次计费的标「每次」。回到前台超过 5 分钟会自动同步。",
        modifier = Modifier.padding(horizontal = 20.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
