/*
 * Keeps only digits and dots from typed text, so "1a2.5" is stored as "12.5"; repeated dots are
 * kept as typed.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class QuotaValueFilter(
    private val quotaValue: MutableState<String>,
) : Function1<String, Unit> {
    public override fun invoke(input: String) {
        setQuotaValue(quotaValue, input.filter { ch -> ch.isDigit() || ch == '.' })
    }
}
