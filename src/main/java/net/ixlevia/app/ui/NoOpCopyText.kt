/*
 * A copy-text callback that accepts any string and does nothing.
 */
package net.ixlevia.app.ui

internal object NoOpCopyText : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
