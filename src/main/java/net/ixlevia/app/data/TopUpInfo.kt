/*
 * Serializable top-up settings that map snake_case JSON keys onto Kotlin properties; every field
 * has a default, so an absent key still decodes.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only discount has no SerialName, so it uses its property name as the key; minTopup and
 * usdExchangeRate fall back to 1.0.
 */
@Serializable
data class TopUpInfo(
    @SerialName("amount_options") val amountOptions: List<Double>  = emptyList(),
    val discount                                                    : Map<String, Double> = emptyMap(),
    @SerialName("pay_methods")   val payMethods    : List<PayMethod> = emptyList(),
    @SerialName("min_topup")     val minTopup      : Double          = 1.0,
    @SerialName("topup_link")    val topupLink     : String          = "",
    @SerialName("usd_exchange_rate") val usdExchangeRate: Double     = 1.0
)
