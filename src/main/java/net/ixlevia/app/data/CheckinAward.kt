/*
 * Holds the quota one check-in awarded, decoded from JSON and zero when absent.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CheckinAward(
    @SerialName("quota_awarded") val quotaAwarded: Double = 0.0,
)
