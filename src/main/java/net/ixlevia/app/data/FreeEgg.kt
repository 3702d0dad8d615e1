/*
 * Holds one decoded record; @SerialName maps the JSON's snake_case keys onto these camelCase
 * properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode without error.
 */
@Serializable
data class FreeEgg(
    val key: String = "",
    val name: String = "",
    @SerialName("remain_quota") val remainQuota: Double = 0.0,
    val unlimited: Boolean = false,
    @SerialName("expired_time") val expiredTime: Long = -1L,
    val models: List<String> = emptyList(),
    @SerialName("updated_at") val updatedAt: Long = 0L,
)
