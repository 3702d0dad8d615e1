/*
 * Function object of type () -> Unit whose invoke returns without doing anything.
 */
package net.ixlevia.app.ui.screens

internal object NoOpCheckin : () -> Unit {
    override fun invoke() {
    }
}
