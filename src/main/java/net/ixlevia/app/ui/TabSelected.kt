/*
 * Stores the given tab as the shared current tab value.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class TabSelected(
    private val tab: MutableState<Tab>
) : (Tab) -> Unit {
    override fun invoke(it: Tab) {
        tab.value = it
    }
}
