/*
 * Embeds a fixed-height WebView that loads the site's Turnstile widget page and hands its results
 * to native callbacks through TurnstileBridge. The factory builds the WebView once, exposes the
 * bridge to page script as LeafTurnstile, loads the URL, and the WebView is destroyed on release.
 */
package net.ixlevia.app.ui.screens

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun TurnstileBox(
    siteBaseUrl: String,
    siteKey: String,
    onToken: (String) -> Unit,
    onExpired: () -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // WebView 加载站点的 widget 页 (siteBaseUrl 的 /__leafapp/turnstile),
    // 经 JS 桥把 token 回传原生。见 TurnstileBridge。
    val url = "${siteBaseUrl.trimEnd('/')}/__leafapp/turnstile?sitekey=$siteKey"
    Box(modifier = modifier.fillMaxWidth().height(78.dp), contentAlignment = Alignment.TopStart) {
        AndroidView(
            modifier = Modifier.fillMaxWidth().height(78.dp),
            factory = { context ->
                WebView(context).apply {
                    // Transparent background, so the surrounding Compose surface shows through.
                    setBackgroundColor(0)
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Appends a marker to the default user agent instead of replacing it.
                    settings.userAgentString = settings.userAgentString + " LeafApp/1.0"
                    // A plain WebViewClient keeps page navigation inside this WebView.
                    webViewClient = WebViewClient()
                    // The factory runs once, so the bridge keeps the callbacks from first
                    // composition; newer lambdas are not passed in.
                    addJavascriptInterface(TurnstileBridge(onToken, onExpired, onError), "LeafTurnstile")
                    loadUrl(url)
                }
            },
            // 离开组合时销毁 WebView,连同 JS 桥一起释放
            onRelease = { it.destroy() },
        )
    }
}
