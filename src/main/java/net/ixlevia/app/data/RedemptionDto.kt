/*
 * Holds one redemption record that kotlinx.serialization maps to and from JSON.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing JSON fields still decode: status becomes 1, and the
 * rest become zero or empty.
 */
@Serializable
data class RedemptionDto(
    val id: Int = 0,
    val name: String = "",
    val key: String = "",
    val status: Int = 1,
    val quota: Double = 0.0,
    @SerialName("created_time") val createdTime: Long = 0,
    @SerialName("redeemed_time") val redeemedTime: Long = 0,
    @SerialName("expired_time") val expiredTime: Long = 0,
    @SerialName("used_user_id") val usedUserId: Int = 0,
)
