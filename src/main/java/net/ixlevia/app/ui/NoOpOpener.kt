/*
 * Has the same shape as the open-url callback and likewise ignores both arguments.
 */
package net.ixlevia.app.ui

internal object NoOpOpener : (String, Map<String, String>) -> Unit {
    override fun invoke(text: String, map: Map<String, String>) = Unit
}
