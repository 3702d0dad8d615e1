/*
 * Receives calls from page script and forwards each one to the matching sink given by the caller.
 */
package net.ixlevia.app.ui.screens

import android.webkit.JavascriptInterface

/**
 * JS → 原生桥: widget 页在验证成功/过期/错误时经
 * `window.LeafTurnstile` 回调, 这里把结果转发给调用方。
 */
internal class TurnstileBridge(
    private val tokenSink: (String) -> Unit,
    private val expireSink: () -> Unit,
    private val errorSink: (String) -> Unit,
) {
    @JavascriptInterface
    fun onToken(token: String) {
        // A blank token counts as expiry, so tokenSink never receives a blank value.
        if (token.isNotBlank()) tokenSink(token) else expireSink()
    }

    @JavascriptInterface
    fun onExpired() = expireSink()

    @JavascriptInterface
    fun onError(message: String) = errorSink(message)
}
