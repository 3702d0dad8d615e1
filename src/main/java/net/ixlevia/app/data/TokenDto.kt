/*
 * Holds one API token record for kotlinx.serialization, mapping its snake_case JSON keys onto
 * Kotlin properties and deriving an enabled flag from the status code.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to zero, empty or false. The exceptions
 * are status, which defaults to 1 and so reads as enabled, and expiredTime, which defaults to -1.
 * allowIps and autoGroups stay null.
 */
@Serializable
data class TokenDto(
    val id: Int = 0,
    val name: String = "",
    val key: String = "",
    val status: Int = 1,
    @SerialName("remain_quota") val remainQuota: Double = 0.0,
    @SerialName("unlimited_quota") val unlimitedQuota: Boolean = false,
    @SerialName("used_quota") val usedQuota: Double = 0.0,
    @SerialName("created_time") val createdTime: Long = 0,
    @SerialName("accessed_time") val accessedTime: Long = 0,
    @SerialName("expired_time") val expiredTime: Long = -1,
    val group: String = "",
    @SerialName("model_limits_enabled") val modelLimitsEnabled: Boolean = false,
    @SerialName("model_limits") val modelLimits: String = "",
    @SerialName("allow_ips") val allowIps: String? = null,
    @SerialName("cross_group_retry") val crossGroupRetry: Boolean = false,
    @SerialName("auto_groups") val autoGroups: List<String>? = null,
) {
    // A status of 1 marks the token as enabled.
    val enabled: Boolean get() = status == 1
}
