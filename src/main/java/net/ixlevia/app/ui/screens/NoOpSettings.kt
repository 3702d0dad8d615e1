/*
 * Singleton that satisfies a () -> Unit parameter and performs no action when called.
 */
package net.ixlevia.app.ui.screens

internal object NoOpSettings : () -> Unit {
    override fun invoke() {
    }
}
