/*
 * Returns the content type computed from the item at a list index; an out-of-range index throws.
 */
package net.ixlevia.app.ui.screens

/** lazy contentType lambda 收 index:这里按下标取出条目,再交给 [contentType]。 */
class ItemContentTypeAt<T>(
  private val contentType: (T) -> Any?,
  private val items: List<T>,
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = contentType(items[index])
}
