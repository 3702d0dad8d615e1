package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/** 响应信封：{success, message, data}，data 为登录信息 */
@Serializable
internal data class LoginBundleEnvelope(
    val success: Boolean = false,
    val message: String = "",
    val data: LoginBundle? = null,
)
