/*
 * Holds a performance summary, per-model entries and window bounds for serialization.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys yield a null summary, an empty list or zero bounds.
 */
@Serializable
data class PerfSummaryPayload(
    val summary: PerfPoint? = null,
    val models: List<PerfPoint> = emptyList(),
    @SerialName("window_start") val windowStart: Long = 0,
    @SerialName("window_end") val windowEnd: Long = 0,
)
