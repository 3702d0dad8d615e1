package net.ixlevia.app.ui.screens

/**
 * Key function for items without a key; always returns null.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
