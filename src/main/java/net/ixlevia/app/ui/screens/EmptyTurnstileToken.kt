/*
 * Function object that passes an empty token to the wrapped callback.
 */
package net.ixlevia.app.ui.screens

/** 清空人机令牌: 回调一个空令牌。 */
internal class EmptyTurnstileToken(
  private val onTurnstileToken: (String) -> Unit,
) : () -> Unit {
  override fun invoke(): Unit = onTurnstileToken("")
}
