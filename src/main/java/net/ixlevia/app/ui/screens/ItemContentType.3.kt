package net.ixlevia.app.ui.screens

/** `items(list, contentType)` 内联出的 contentType 查找: 下标 → 元素 → contentType。 */
@PublishedApi
internal class ItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  /**
   * Index must be within items; an out-of-range index throws before contentType is called.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
