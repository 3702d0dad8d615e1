/*
 * Renders the outlined MoreVert icon at 18 dp, one step larger than the 17 dp menu icons, tinted
 * with the theme's onSurfaceVariant color.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object UserMenuIcon {
    /**
     * Unlike the other icons, it carries the content description "更多" (more), so screen readers
     * announce it.
     */
    @Composable operator fun invoke() = Icon(
        Icons.Outlined.MoreVert,
        "更多",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
