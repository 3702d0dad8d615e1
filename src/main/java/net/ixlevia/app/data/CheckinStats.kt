/*
 * Summarizes check-in totals decoded from snake_case JSON, keeping each record as a raw JsonObject
 * rather than a typed CheckinRecord.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so keys absent from the JSON decode to zero or an empty list
 * instead of failing.
 */
@Serializable
data class CheckinStats(
    @SerialName("total_checkins") val totalCheckins: Int = 0,
    @SerialName("total_quota") val totalQuota: Double = 0.0,
    @SerialName("checkin_count") val checkinCount: Int = 0,
    val records: List<JsonObject> = emptyList(),
)
