/*
 * Overwrites the token state with each value it receives, blank or not, replacing any earlier
 * token.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState

/**
 * 把收到的 token 写入 [checkinToken]。
 */
internal class CheckinTokenSetter(
    private val checkinToken: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { checkinToken.value = it }
}
