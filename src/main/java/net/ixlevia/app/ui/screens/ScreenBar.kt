/*
 * Draws a full-width top bar: a back icon button that calls onBack, the title, then
 * caller-supplied trailing content at the far end.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import net.ixlevia.app.R

/** 顶部栏：返回按钮、标题与尾部操作 */
@Composable
fun ScreenBar(
    title: String,
    onBack: () -> Unit,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // Children are centred vertically, so the icon, the title and the trailing actions line up on
    // one row despite different heights.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回")
        }
        Text(title, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(start = 2.dp))
        // Weight 1f makes the spacer absorb all leftover width, pushing trailing to the right
        // edge; with the default empty lambda it just fills the gap.
        Spacer(Modifier.weight(1f))
        trailing()
    }
}
