/*
 * Describes one usage record decoded from JSON, with SerialName mapping the snake_case keys onto
 * these properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to zero or empty values.
 */
@Serializable
data class UsagePoint(
    @SerialName("user_id") val userId: Int = 0,
    val username: String = "",
    @SerialName("model_name") val modelName: String = "",
    @SerialName("created_at") val createdAt: Long = 0,
    @SerialName("use_group") val useGroup: String = "",
    @SerialName("token_used") val tokenUsed: Long = 0,
    val count: Int = 0,
    val quota: Long = 0,
)
