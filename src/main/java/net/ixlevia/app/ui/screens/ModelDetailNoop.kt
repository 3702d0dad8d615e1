/*
 * A shared no-argument callback that does nothing when invoked.
 */
package net.ixlevia.app.ui.screens

private object ModelDetailNoop : () -> Unit {

    override fun invoke() {
    }
}
