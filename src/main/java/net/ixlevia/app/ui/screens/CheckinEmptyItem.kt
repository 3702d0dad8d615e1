/*
 * Renders an empty-state lazy-list item with the outlined check-circle icon, a title saying
 * nothing is checked in this month, and a hint line.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.runtime.Composable
import net.ixlevia.app.ui.components.EmptyState

@Composable
internal fun LazyItemScope.CheckinEmptyItem() {
    EmptyState(Icons.Outlined.CheckCircle, "本月还没签到", "每天来一次,额度是白给的。")
}
