// A plain stand-in: it stands for the payment gateway's page that /api/user/pay sends the app to
// (PayActivity posts the form fields there). It shows the order, records that the page was
// opened, and leaves the order unpaid: it never takes money and never credits any quota.
package net.ixlevia.stub

internal fun StubServer.payPageRoutes() {
    val page: Call.() -> Any? = {
        val fields = form + q
        val o = orders.firstOrNull { it.tradeNo == fields["trade_no"] }
        o?.payPageOpened = (o?.payPageOpened ?: 0) + 1
        html(
            "<!doctype html><html><head><meta charset=\"utf-8\"><title>支付（演示）</title></head><body>" +
                (if (o == null) "<p>订单不存在</p>"
                else "<h3>订单 ${o.tradeNo}</h3><p>充值 ${o.amount} 元，应付 ¥${"%.2f".format(java.util.Locale.US, o.money)}（${o.method}）</p>" +
                    "<p>这是演示用的支付页：不会收款，订单保持未支付，也不会给账户入账。</p>") +
                "</body></html>",
        )
    }
    on("POST", "/__leafapp/pay", PUBLIC, h = page)
    on("GET", "/__leafapp/pay", PUBLIC, h = page)
}
