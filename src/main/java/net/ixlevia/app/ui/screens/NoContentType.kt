package net.ixlevia.app.ui.screens

/** 条目不区分 content type,始终返回 null。 */
internal object NoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
