/*
 * A paste callback that reads nothing and returns an empty-string literal.
 */
package net.ixlevia.app.ui

internal object NoOpPasteText : () -> String {
    override fun invoke(): String = ""
}
