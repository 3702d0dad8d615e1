/*
 * Do-nothing callback object; invoking it has no effect and returns Unit.
 */
package net.ixlevia.app.ui.screens

internal object NoOpSubscription : () -> Unit {
    override fun invoke() {
    }
}
