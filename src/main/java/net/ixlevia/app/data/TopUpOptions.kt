/*
 * Holds top-up settings decoded from snake_case JSON keys: amount choices, discounts, payment
 * methods, minimums, a link, feature switches and an exchange rate.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes without error: feature switches stay
 * false, while minimums and the rate become 1.0.
 */
@Serializable
data class TopUpOptions(
    @SerialName("amount_options") val amountOptions: List<Double> = emptyList(),
    val discount: Map<String, Double> = emptyMap(),
    @SerialName("pay_methods") val payMethods: List<PayMethod> = emptyList(),
    @SerialName("min_topup") val minTopup: Double = 1.0,
    @SerialName("stripe_min_topup") val stripeMinTopup: Double = 1.0,
    @SerialName("topup_link") val topupLink: String = "",
    @SerialName("enable_online_topup") val enableOnlineTopup: Boolean = false,
    @SerialName("enable_stripe_topup") val enableStripeTopup: Boolean = false,
    @SerialName("enable_redemption") val enableRedemption: Boolean = false,
    @SerialName("usd_exchange_rate") val usdExchangeRate: Double = 1.0,
)
