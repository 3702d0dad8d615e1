package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/**
 * 厂商的 JSON 模型，缺失字段取默认值。
 */
@Serializable
data class VendorDto(
    val id: Int = 0,
    val name: String = "",
    val icon: String = "",
)
