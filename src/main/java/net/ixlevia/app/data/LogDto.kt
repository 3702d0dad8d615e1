package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 请求日志一行（控制台「最近请求」）。 */
@Serializable
data class LogDto(
    val id: Int = 0,
    @SerialName("created_at") val createdAt: Long = 0,
    @SerialName("model_name") val modelName: String = "",
    @SerialName("token_name") val tokenName: String = "",
    @SerialName("prompt_tokens") val promptTokens: Int = 0,
    @SerialName("completion_tokens") val completionTokens: Int = 0,
    val quota: Double = 0.0,
    @SerialName("use_time") val useTime: Int = 0,
)
