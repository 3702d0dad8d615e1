/*
 * Draws the inside of a refresh control: a 15dp icon, a 5dp gap, then the label; the RowScope
 * receiver means it must be called inside a Row.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 刷新 */
@Composable
internal fun RowScope.EggRefreshLabel() {
    // A null content description makes screen readers skip the icon and read only the following
    // text.
    Icon(Icons.Outlined.Refresh, null, modifier = Modifier.size(15.dp))
    Spacer(Modifier.width(5.dp))
    Text("刷新")
}
