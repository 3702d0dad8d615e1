/*
 * Payment method decoded from JSON; min_topup maps to minTopup, and every field defaults to an
 * empty string.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayMethod(
    val name: String = "",
    val type: String = "",
    val color: String = "",
    @SerialName("min_topup") val minTopup: String = "",
)
