/*
 * Callback object that does nothing when invoked, usable wherever () -> Unit is expected.
 */
package net.ixlevia.app.ui.screens

internal object NoOpAccount : () -> Unit {
    override fun invoke() {
    }
}
