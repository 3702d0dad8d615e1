/*
 * A callback object that switches the current tab to the market tab.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

internal class SelectMarketTab(
    private val tabState: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        writeTab(tabState, Tab.Market)
    }
}
