/*
 * Opens a payment page by building an HTML page that holds a hidden POST form from the intent's
 * pay_url and pay_fields, then auto-submitting it inside a WebView.
 */
package net.ixlevia.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient

/** 带表单字段的支付页：把 pay_fields 作为 POST 表单提交到 pay_url，在内置 WebView 里完成支付。 */
class PayActivity : Activity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("pay_url").orEmpty()
        val fields = intent.getBundleExtra("pay_fields") ?: Bundle()
        // Each key becomes a hidden input with its name and value HTML-escaped; a null value
        // becomes empty.
        val inputs = fields.keySet().joinToString("") { k ->
            "<input type=\"hidden\" name=\"${TextUtils.htmlEncode(k)}\" value=\"${TextUtils.htmlEncode(fields.getString(k).orEmpty())}\"/>"
        }
        // The onload submit needs JavaScript, which is enabled below.
        val html = "<html><body onload=\"document.forms[0].submit()\">" +
            "<form method=\"post\" action=\"${TextUtils.htmlEncode(url)}\">$inputs</form></body></html>"
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // 支付网关的跳转留在本 WebView 内
        web.webViewClient = WebViewClient()
        setContentView(web)
        // The pay URL serves as the base URL for the generated page.
        web.loadDataWithBaseURL(url, html, "text/html", "utf-8", null)
    }
}
