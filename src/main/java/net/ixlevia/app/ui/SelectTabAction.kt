/*
 * Zero-argument function object that calls onSelect with its stored Tab.
 */
package net.ixlevia.app.ui

/** 底栏点击回调:选中对应的 tab。 */
internal class SelectTabAction(
    private val onSelect: (Tab) -> Unit,
    private val entry: Tab,
) : () -> Unit {
    override fun invoke() = onSelect(entry)
}
