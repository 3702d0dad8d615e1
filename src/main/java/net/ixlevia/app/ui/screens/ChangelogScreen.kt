package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ChangelogEntry

/**
 * Entries appear in the order passed in; nothing here sorts them.
 */
@Composable
fun ChangelogScreen(
    entries: List<ChangelogEntry>,
    currentVersion: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenBar(title = "更新日志", onBack = onBack)
        LazyColumn(contentPadding = PaddingValues(bottom = 32.dp)) {
            // Compose requires unique keys, so two entries sharing a version throw at runtime;
            // keying by version keeps each item's state tied to it when the list changes.
            items(entries, key = { entry -> entry.version }) { entry ->
                ChangelogItem(entry, currentVersion)
            }
        }
    }
}
