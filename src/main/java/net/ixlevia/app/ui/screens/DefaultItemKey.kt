package net.ixlevia.app.ui.screens

/**
 * items() 的默认 contentType —— 总是 null。
 */
object DefaultItemKey : (Any?) -> Void? {
  /**
   * Void? allows only null, so every item shares one content type and any composed row may be
   * reused for any other.
   */
  override fun invoke(item: Any?): Void? = null
}
