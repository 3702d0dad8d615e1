/*
 * Returns null for every input, including null, ignoring its argument.
 */
package net.ixlevia.app.ui.screens

object NullItemKey : Function1<Any?, Nothing?> {
  public override fun invoke(it: Any?): Nothing? = null
}
