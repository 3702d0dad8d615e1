package net.ixlevia.app.ui.screens

/** `items(list, key)` 内联出的 key 查找: 下标 → 元素 → key。 */
@PublishedApi
internal class ItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  /**
   * Index must be within items or the list throws. Returned keys must be distinct, as lazy lists
   * require.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
