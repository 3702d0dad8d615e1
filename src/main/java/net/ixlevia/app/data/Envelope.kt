package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/**
 * 统一响应信封：{success, message, data}。
 */
@Serializable
data class Envelope<T>(
    val success: Boolean = false,
    val message: String = "",
    val data: T? = null,
)
