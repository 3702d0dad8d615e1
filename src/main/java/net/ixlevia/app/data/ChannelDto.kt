package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Channel DTO
 */
@Serializable
data class ChannelDto(
    val id: Int = 0,
    val name: String = "",
    val type: Int = 0,
    val status: Int = 1,
    val group: String = "",
    val models: String = "",
    @SerialName("used_quota") val usedQuota: Double = 0.0,
    val balance: Double = 0.0,
    @SerialName("response_time") val responseTime: Int = 0,
    @SerialName("test_time") val testTime: Long = 0,
    val priority: Long = 0,
    val weight: Int = 0,
    val tag: String? = null,
    val remark: String? = null
)
