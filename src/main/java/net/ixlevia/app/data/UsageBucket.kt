/*
 * Holds one usage record decoded by kotlinx.serialization, with a default for any absent key.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * count and quota keep their property names as keys; the other three fields are renamed.
 */
@Serializable
data class UsageBucket(
    @SerialName("model_name") val modelName: String = "",
    @SerialName("created_at") val createdAt: Long = 0,
    @SerialName("token_used") val tokenUsed: Long = 0,
    val count: Int = 0,
    val quota: Double = 0.0,
)
