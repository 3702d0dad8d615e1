/*
 * Returns the content type computed from the item at a list index; an out-of-range index throws.
 */
package net.ixlevia.app.ui.screens

class ItemContentTypeAt(
  private val contentType: Function1<Any, Any>,
  private val items: List<Any>,
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = contentType(items[index])
}
