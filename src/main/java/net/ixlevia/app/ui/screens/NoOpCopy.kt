package net.ixlevia.app.ui.screens

/**
 * Takes a text and its label and ignores both; nothing is copied.
 */
internal object NoOpCopy : (String, String) -> Unit {
    override fun invoke(text: String, label: String) {
    }
}
