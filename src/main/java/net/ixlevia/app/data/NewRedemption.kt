/*
 * Serializable payload for creating redemptions; count defaults to one.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * expiredTime uses the JSON key expired_time.
 */
@Serializable
data class NewRedemption(
    val name: String = "",
    val quota: Int = 0,
    val count: Int = 1,
    @SerialName("expired_time") val expiredTime: Long = 0L,
)
