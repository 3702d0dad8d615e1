/*
 * Returns the key computed from the item at the given list index.
 */
package net.ixlevia.app.ui.screens

/** lazy key lambda 收 index:这里按下标取出条目,再交给 [key] 计算 key。 */
class ItemKeyAt<T>(
  private val key: (T) -> Any,
  private val items: List<T>,
) : Function1<Int, Any> {
  /**
   * items must be the same list the lazy list counts, or indexes resolve to the wrong item or go
   * out of range.
   */
  public override fun invoke(index: Int): Any = key(items[index])
}
