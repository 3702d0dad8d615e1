/*
 * Returns the key computed from the item at the given list index.
 */
package net.ixlevia.app.ui.screens

class ItemKeyAt(
  private val key: Function1<Any, Any>,
  private val items: List<Any>,
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key(items[index])
}
