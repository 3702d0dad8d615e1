/*
 * Holds one top-up entry decoded by kotlinx.serialization, mapping snake_case keys such as
 * trade_no onto camelCase properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes, leaving zero or an empty
 * string.
 */
@Serializable
data class TopUpRecord(
    val id: Int = 0,
    @SerialName("user_id") val userId: Int = 0,
    val amount: Double = 0.0,
    val money: Double = 0.0,
    @SerialName("trade_no") val tradeNo: String = "",
    @SerialName("create_time") val createTime: Long = 0,
    @SerialName("complete_time") val completeTime: Long = 0,
    val status: String = ""
)
