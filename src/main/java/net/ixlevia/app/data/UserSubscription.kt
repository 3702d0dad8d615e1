/*
 * Holds one subscription record that kotlinx.serialization converts to and from JSON, mapping the
 * snake_case keys onto Kotlin properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to zero, an empty string
 * or false instead of failing.
 */
@Serializable
data class UserSubscription(
    val id: Int = 0,
    @SerialName("user_id") val userId: Int = 0,
    @SerialName("plan_id") val planId: Int = 0,
    @SerialName("amount_total") val amountTotal: Long = 0,
    @SerialName("amount_used") val amountUsed: Long = 0,
    @SerialName("start_time") val startTime: Long = 0,
    @SerialName("end_time") val endTime: Long = 0,
    val status: String = "",
    val source: String = "",
    @SerialName("next_reset_time") val nextResetTime: Long = 0,
    @SerialName("last_reset_time") val lastResetTime: Long = 0,
    @SerialName("upgrade_group") val upgradeGroup: String = "",
    @SerialName("allow_wallet_overflow") val allowWalletOverflow: Boolean = false,
)
