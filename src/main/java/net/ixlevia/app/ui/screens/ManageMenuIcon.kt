/*
 * Renders the outlined Block icon at 17 dp, callable as ManageMenuIcon() through its invoke
 * operator.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ManageMenuIcon {
    /**
     * A null content description marks the icon as decorative, so screen readers skip it.
     */
    @Composable operator fun invoke() =
        Icon(Icons.Outlined.Block, null, modifier = Modifier.size(17.dp))
}
