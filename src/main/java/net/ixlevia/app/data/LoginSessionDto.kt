/*
 * Describes one login session, mapping snake_case JSON keys to camelCase properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let missing keys decode as empty text, false or zero.
 */
@Serializable
data class LoginSessionDto(
    val sid: String = "",
    val current: Boolean = false,
    @SerialName("login_method") val loginMethod: String = "",
    val ip: String = "",
    @SerialName("user_agent") val userAgent: String = "",
    @SerialName("created_at") val createdAt: Long = 0L,
    @SerialName("last_active_at") val lastActiveAt: Long = 0L,
    @SerialName("expires_at") val expiresAt: Long = 0L,
)
