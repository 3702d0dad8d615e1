package net.ixlevia.app.ui.screens

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NullContentType : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
