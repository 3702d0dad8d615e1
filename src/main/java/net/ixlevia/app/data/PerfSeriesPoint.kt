/*
 * Holds one timestamped point of averaged performance metrics, serialized with snake_case keys.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as zero instead of failing.
 */
@Serializable
data class PerfSeriesPoint(
    val ts: Long = 0,
    @SerialName("avg_ttft_ms") val avgTtftMs: Double = 0.0,
    @SerialName("avg_latency_ms") val avgLatencyMs: Double = 0.0,
    @SerialName("success_rate") val successRate: Double = 0.0,
    @SerialName("avg_tps") val avgTps: Double = 0.0,
)
