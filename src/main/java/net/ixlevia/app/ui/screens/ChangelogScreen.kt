/*
 * Renders a changelog screen: a back-enabled bar above a lazily built list, where each entry
 * becomes a card with its version, a tag when that version matches the given current version, a
 * headline and bulleted points. The screen holds no state and only displays the caller's list.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.ChangelogEntry
import net.ixlevia.app.ui.components.PanelCard
import net.ixlevia.app.ui.components.PillTag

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
            // Keys must be unique, so two entries with the same version string make the lazy list
            // throw.
            items(entries, key = { entry -> entry.version }) { entry ->
                ChangelogItem(entry, currentVersion)
            }
        }
    }
}

/** 一个版本：版本号（当前版本带标记）、一句话概述、要点。 */
@Composable
private fun ChangelogItem(entry: ChangelogEntry, currentVersion: String) {
    PanelCard(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The v prefix is added here, so version "1.4.0" shows as v1.4.0.
            Text("v${entry.version}", style = MaterialTheme.typography.titleMedium)
            // Plain string equality, so "1.4" and "1.4.0" do not match and get no tag.
            if (entry.version == currentVersion) {
                // The spacer sits inside the branch so untagged rows have no trailing gap.
                Spacer(Modifier.width(8.dp))
                PillTag("当前版本", MaterialTheme.colorScheme.primary)
            }
        }
        Text(entry.headline, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 6.dp))
        // An empty points list leaves only the version row and headline.
        entry.points.forEach {
            Text("· $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
