/*
 * Holds one model's performance summary, read from JSON whose snake_case keys map to these
 * properties through SerialName.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object with absent keys still decodes, using those
 * defaults instead of failing.
 */
@Serializable
data class PerfPoint(
    @SerialName("model_name") val modelName: String = "",
    @SerialName("avg_latency_ms") val avgLatencyMs: Double = 0.0,
    @SerialName("success_rate") val successRate: Double = 0.0,
    @SerialName("avg_tps") val avgTps: Double = 0.0,
    @SerialName("recent_success_series") val recentSuccessSeries: List<PerfSeriesPoint> = emptyList()
)
