/*
 * Describes whether check-in is enabled and its quota bounds, decoded from JSON.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If stats is missing from the JSON, it decodes to null.
 */
@Serializable
data class CheckinStatus(
    val enabled: Boolean = false,
    @SerialName("min_quota") val minQuota: Double = 0.0,
    @SerialName("max_quota") val maxQuota: Double = 0.0,
    val stats: CheckinStats? = null
)
