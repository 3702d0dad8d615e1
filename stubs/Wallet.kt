// 钱包：充值选项与订单、应付金额、兑换码、订阅套餐与余额购买、计费偏好，以及计量扣费。
package net.ixlevia.stub

internal val payMethods = listOf(
    obj("name" to "支付宝", "type" to "alipay", "color" to "#1677FF", "min_topup" to "1"),
    obj("name" to "微信支付", "type" to "wxpay", "color" to "#07C160", "min_topup" to "1"),
)
internal val discounts = linkedMapOf("100" to 0.95, "200" to 0.9, "500" to 0.85)

/** 应付金额（元）：充值数 × 站点单价 × 满额折扣。 */
internal fun StubServer.payable(yuan: Long): Double =
    yuan * price * (discounts.entries.lastOrNull { yuan >= it.key.toLong() }?.value ?: 1.0)

internal fun StubServer.walletRoutes() {
    on("GET", "/api/user/topup/info") {
        obj(
            "amount_options" to listOf(10, 20, 50, 100, 200, 500), "discount" to discounts, "pay_methods" to payMethods,
            "min_topup" to 1, "stripe_min_topup" to 1, "topup_link" to "", "enable_online_topup" to true,
            "enable_stripe_topup" to false, "enable_redemption" to true, "usd_exchange_rate" to 7.3,
        )
    }
    on("GET", "/api/user/topup/self") { page(orders.filter { it.userId == me.id }.sortedByDescending { it.id }) }
    on("POST", "/api/user/amount") {
        val yuan = body.num("amount").toLong()
        if (yuan < 1) deny("充值数量不能小于 1")
        "%.2f".format(java.util.Locale.US, payable(yuan))
    }
    // 下单并给出本服务器的（替身）支付页和表单字段；支付页不入账
    on("POST", "/api/user/pay") {
        val yuan = body.num("amount").toLong()
        val method = body.str("payment_method")
        if (yuan < 1) deny("充值数量不能小于 1")
        if (payMethods.none { it.str("type") == method }) deny("不支持的支付方式")
        val o = Order(nextId(), me.id, "STUB${now()}${rnd(6, "0123456789")}", yuan, payable(yuan), method, now())
        orders += o
        obj(
            "url" to "$baseUrl/__leafapp/pay",
            "params" to mapOf("trade_no" to o.tradeNo, "type" to method, "name" to "余额充值 $yuan 元", "money" to "%.2f".format(java.util.Locale.US, o.money)),
        )
    }
    on("POST", "/api/user/topup") {
        val c = codes.firstOrNull { it.key == body.str("key").trim() } ?: deny("无效的兑换码")
        if (c.status != 1) deny("该兑换码已被使用")
        if (c.expiredTime in 1 until now()) deny("该兑换码已过期")
        c.status = 3; c.redeemedTime = now(); c.usedUserId = me.id
        me.quota += c.quota
        ok(c.quota, "兑换成功")
    }

    on("GET", "/api/subscription/plans") { plans.map { obj("plan" to it) } }
    on("GET", "/api/subscription/self") {
        val mine = subs.filter { it.userId == me.id }
        obj(
            "billing_preference" to me.billingPref,
            "subscriptions" to mine.filter { it.active(now()) }.map { obj("subscription" to it.json(now())) },
            "all_subscriptions" to mine.map { obj("subscription" to it.json(now())) },
        )
    }
    on("PUT", "/api/subscription/self/preference") {
        val pref = body.str("billing_preference")
        if (pref !in listOf("subscription_first", "wallet_first", "subscription_only", "wallet_only")) deny("无效的计费偏好")
        me.billingPref = pref
        ok(message = "已保存")
    }
    on("POST", "/api/subscription/balance/pay") {
        val p = plans.firstOrNull { it.id == body.num("plan_id").toInt() } ?: deny("套餐不存在")
        if (!p.allowBalancePay) deny("该套餐不支持余额购买")
        val cost = Math.round(p.price * quotaPerUnit)
        if (me.quota < cost) deny("余额不足，无法购买该套餐")
        me.quota -= cost
        subs += Sub(nextId(), me.id, p.id, p.totalAmount, now(), now() + p.seconds(), "balance", p.upgradeGroup)
        ok(message = "购买成功")
    }
}

/** 按计费偏好扣费：订阅额度或钱包余额；都不够时拒绝。 */
internal fun StubServer.charge(u: User, quota: Long) {
    val sub = subs.firstOrNull { it.userId == u.id && it.active(now()) && it.amountTotal - it.amountUsed >= quota }
    val useSub = sub != null && when (u.billingPref) { "wallet_only" -> false; "wallet_first" -> u.quota < quota; else -> true }
    when {
        useSub -> sub!!.amountUsed += quota
        u.billingPref == "subscription_only" -> deny("订阅额度不足", 403)
        u.quota < quota -> deny("额度不足，请先充值", 403)
        else -> u.quota -= quota
    }
    u.usedQuota += quota
    u.requestCount++
}
