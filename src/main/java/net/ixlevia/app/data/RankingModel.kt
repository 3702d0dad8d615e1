/*
 * Holds one decoded ranking entry, mapping snake_case JSON keys onto Kotlin properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing JSON keys decode to these zero or empty defaults.
 */
@Serializable
data class RankingModel(
    val rank: Int = 0,
    @SerialName("model_name") val modelName: String = "",
    val vendor: String = "",
    @SerialName("total_tokens") val totalTokens: Long = 0,
    val share: Double = 0.0,
    @SerialName("growth_pct") val growthPct: Double = 0.0,
)
