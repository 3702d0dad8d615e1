package net.ixlevia.app.ui.screens

/** 条目不区分 content type,始终返回 null。 */
object NoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item in one content type, so any item's composition can be reused
     * for any other.
     */
    override fun invoke(item: Any?): Any? = null
}
