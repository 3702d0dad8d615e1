// A plain stand-in: it stands for the human-check widget page the app's WebView loads
// (TurnstileBox → /__leafapp/turnstile?sitekey=). There is no real challenge: with the stub's site
// key the page issues a one-time token, remembers it for the next check, and hands it to the app
// through window.LeafTurnstile.onToken(...); a wrong site key calls onError(...).
package net.ixlevia.stub

internal fun StubServer.turnstilePageRoutes() {
    on("GET", "/__leafapp/turnstile", PUBLIC) {
        val script = if (q["sitekey"] == TURNSTILE_SITE_KEY) "window.LeafTurnstile.onToken('${humanToken()}')"
        else "window.LeafTurnstile.onError('站点 key 无效')"
        html(
            "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>" +
                "<body><p>人机校验（演示）</p><script>if (window.LeafTurnstile) { $script }</script></body></html>",
        )
    }
}
