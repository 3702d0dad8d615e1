/*
 * Four billing priorities, each pairing a key string with a display label and a hint on charging
 * order.
 */
package net.ixlevia.app.ui.screens

/** 计费优先级。 */
enum class BillingOption(val key: String, val label: String, val hint: String) {
    SubscriptionFirst("subscription_first", "订阅优先", "有订阅额度时优先扣订阅,扣完再走余额。"),
    WalletFirst("wallet_first", "余额优先", "先扣余额,余额不够再用订阅额度。"),
    SubscriptionOnly("subscription_only", "只用订阅", "只扣订阅额度,没有订阅时不走余额。"),
    WalletOnly("wallet_only", "只用余额", "完全不使用订阅额度。"),
}
