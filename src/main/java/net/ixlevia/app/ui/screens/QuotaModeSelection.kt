/*
 * Stores its fixed key as the current quota mode, which QuotaSubmitAction later passes to
 * onManage.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class QuotaModeSelection(
    private val key: String,
    private val quotaMode: MutableState<String>,
) : Function0<Unit> {
    public override fun invoke() {
        setQuotaMode(quotaMode, key)
    }
}
