package net.ixlevia.app.ui.screens

private class ItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    /**
     * Throws IndexOutOfBoundsException unless p1 is an index of items.
     */
    override fun invoke(p1: Int): Any = contentType(items[p1])
}
