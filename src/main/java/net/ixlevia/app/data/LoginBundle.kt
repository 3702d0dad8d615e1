package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 登录 / 刷新返回：access token、过期时间（epoch 秒）与当前用户。 */
@Serializable
data class LoginBundle(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("access_expires_at") val accessExpiresAt: Long = 0,
    val user: UserDto? = null,
)
