/*
 * Shows the prompt "按用户名或邮箱搜索", search by username or email, in the theme's bodyMedium style.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object UserSearchPlaceholder {
    @Composable operator fun invoke() = Text("按用户名或邮箱搜索", style = MaterialTheme.typography.bodyMedium)
}
