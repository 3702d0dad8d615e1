/*
 * Carries check-in totals, today's flag and records, decoded from snake_case JSON keys.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON fall back to zero, false or an empty list.
 */
@Serializable
data class CheckinPayloadStats(
    @SerialName("total_checkins") val totalCheckins: Int = 0,
    @SerialName("total_quota") val totalQuota: Double = 0.0,
    @SerialName("checked_in_today") val checkedInToday: Boolean = false,
    @SerialName("records") val records: List<CheckinRecord> = emptyList()
)
