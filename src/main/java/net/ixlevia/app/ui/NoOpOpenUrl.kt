/*
 * An open-url callback that ignores both the text and the map.
 */
package net.ixlevia.app.ui

internal object NoOpOpenUrl : (String, Map<String, String>) -> Unit {
    override fun invoke(text: String, map: Map<String, String>) = Unit
}
