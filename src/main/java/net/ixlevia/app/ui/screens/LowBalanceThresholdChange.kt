/*
 * Wraps the low-balance threshold callback as an invocable Float function object.
 */
package net.ixlevia.app.ui.screens

internal class LowBalanceThresholdChange(private val onLowBalanceThreshold: (Float) -> Unit) : (Float) -> Unit {
    override fun invoke(value: Float) {
        onLowBalanceThreshold(value)
    }
}
