/*
 * Holds the token fields as a serializable object whose property names map to snake_case keys, and
 * builds one from a TokenDto by copying each field across.
 */
package net.ixlevia.app.data

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TokenPayload(
    @EncodeDefault val id: Int = 0,
    @EncodeDefault val name: String = "",
    @EncodeDefault @SerialName("remain_quota") val remainQuota: Long = 0,
    @EncodeDefault @SerialName("unlimited_quota") val unlimitedQuota: Boolean = true,
    @EncodeDefault @SerialName("expired_time") val expiredTime: Long = -1,
    @EncodeDefault val group: String = "",
    @EncodeDefault @SerialName("model_limits_enabled") val modelLimitsEnabled: Boolean = false,
    @EncodeDefault @SerialName("model_limits") val modelLimits: String = "",
    @EncodeDefault @SerialName("allow_ips") val allowIps: String = "",
    @EncodeDefault @SerialName("cross_group_retry") val crossGroupRetry: Boolean = false,
) {
    companion object {
        /**
         * remainQuota is converted with toLong(), and a null allowIps becomes an empty string. The
         * payload therefore never holds null.
         */
        fun from(token: TokenDto) = TokenPayload(
            id = token.id,
            name = token.name,
            remainQuota = token.remainQuota.toLong(),
            unlimitedQuota = token.unlimitedQuota,
            expiredTime = token.expiredTime,
            group = token.group,
            modelLimitsEnabled = token.modelLimitsEnabled,
            modelLimits = token.modelLimits,
            allowIps = token.allowIps ?: "",
            crossGroupRetry = token.crossGroupRetry,
        )
    }
}
