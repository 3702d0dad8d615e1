/*
 * Serializable performance detail named by model_name, holding an optional summary and lists of
 * series points and groups.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to defaults: empty name, null summary, empty lists.
 */
@Serializable
data class PerfDetail(
    @SerialName("model_name")
    val modelName: String = "",
    val summary: PerfPoint? = null,
    val series: List<PerfSeriesPoint> = emptyList(),
    val groups: List<PerfGroup> = emptyList(),
)
