/*
 * Decodes check-in settings from JSON, namely an enabled flag, a quota range and optional stats,
 * with any missing fields left at their defaults.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckinPayload(
    val enabled: Boolean = false,
    @SerialName("min_quota") val minQuota: Double = 0.0,
    @SerialName("max_quota") val maxQuota: Double = 0.0,
    val stats: CheckinPayloadStats? = null,
)
