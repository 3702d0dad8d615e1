/*
 * Holds one user record decoded from or encoded to JSON with kotlinx.serialization, mapping
 * snake_case keys onto Kotlin properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes, taking 0, an empty
 * string, an empty map, or 1 for role and status; adminPermissions nests two string-keyed maps
 * that end in Boolean flags.
 */
@Serializable
data class UserDto(
    val id: Int = 0,
    val username: String = "",
    @SerialName("display_name") val displayName: String = "",
    val role: Int = 1,
    val status: Int = 1,
    val email: String = "",
    val group: String = "",
    val quota: Double = 0.0,
    @SerialName("used_quota") val usedQuota: Double = 0.0,
    @SerialName("request_count") val requestCount: Int = 0,
    @SerialName("aff_code") val affCode: String = "",
    @SerialName("aff_count") val affCount: Int = 0,
    @SerialName("aff_quota") val affQuota: Double = 0.0,
    @SerialName("created_at") val createdAt: Long = 0,
    @SerialName("last_login_at") val lastLoginAt: Long = 0,
    @SerialName("admin_permissions") val adminPermissions: Map<String, Map<String, Boolean>> = emptyMap()
)
