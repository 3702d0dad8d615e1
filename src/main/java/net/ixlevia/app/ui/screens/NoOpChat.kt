/*
 * Stateless singleton callback whose invoke has an empty body, so calling it does nothing.
 */
package net.ixlevia.app.ui.screens

internal object NoOpChat : () -> Unit {
    override fun invoke() {
    }
}
