/*
 * Models one check-in decoded from snake_case JSON keys, keeping the date as an unparsed string
 * alongside the quota granted.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckinRecord(
    @SerialName("checkin_date") val checkinDate: String = "",
    @SerialName("quota_awarded") val quotaAwarded: Double = 0.0,
)
