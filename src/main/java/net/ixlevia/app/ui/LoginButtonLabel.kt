package net.ixlevia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 可复用的组合 lambda 单例：登录按钮的文字内容。
 */
object LoginButtonLabel {

    // 来自 LeafApp.kt
    internal val content: @Composable RowScope.() -> Unit = { Text("登录 leaf API") }
}
