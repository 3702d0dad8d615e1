/*
 * Serializable payment request; defaults let decoding succeed when amount or payment_method is
 * missing.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PayRequest(
    val amount: Long = 0L,
    @SerialName("payment_method")
    val paymentMethod: String = "",
)
