/*
 * Holds one group's averaged performance figures, decoded from JSON via kotlinx.serialization.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let JSON that lacks any of these keys still decode, giving empty text or zero.
 */
@Serializable
data class PerfGroup(
    val group: String = "",
    @SerialName("avg_latency_ms") val avgLatencyMs: Double = 0.0,
    @SerialName("avg_ttft_ms") val avgTtftMs: Double = 0.0,
    @SerialName("success_rate") val successRate: Double = 0.0,
    @SerialName("avg_tps") val avgTps: Double = 0.0,
)
