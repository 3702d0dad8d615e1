/*
 * Wraps the decoded ranking list; a missing models key yields an empty list.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RankingPayload(
    val models: List<RankingModel> = emptyList(),
)
