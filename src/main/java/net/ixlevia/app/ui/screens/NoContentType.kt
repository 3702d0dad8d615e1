package net.ixlevia.app.ui.screens

internal object NoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
