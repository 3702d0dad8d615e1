/*
 * A (String) -> Unit that ignores its argument and does nothing.
 */
package net.ixlevia.app.ui

internal object NoOpCopier : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
