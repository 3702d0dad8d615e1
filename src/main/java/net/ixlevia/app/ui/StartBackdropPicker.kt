/*
 * Only sets pickingBackdrop to true. It never resets the flag itself.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

// 主题背景:标记开始选取背景图
internal class StartBackdropPicker(
    private val pickingBackdrop: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pickingBackdrop.value = true
    }
}
