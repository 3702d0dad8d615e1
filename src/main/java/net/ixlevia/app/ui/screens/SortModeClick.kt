/*
 * Click handler that reports its fixed SortMode to onSort when invoked.
 */
package net.ixlevia.app.ui.screens

private class SortModeClick(private val onSort: (SortMode) -> Unit, private val mode: SortMode) : () -> Unit {
    override fun invoke() {
        onSort(mode)
    }
}
